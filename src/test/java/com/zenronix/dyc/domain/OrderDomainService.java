/*
 * Domain-layer service whose createOrder derives the order id by putting ORD- before the order
 * number, so A100 gives ORD-A100, and whose cancelOrder does nothing.
 */
package com.zenronix.dyc.domain;

import com.zenronix.dyc.base.bo.BaseRspBo;
import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl.OrderReqBo;

import lombok.Data;

import org.springframework.stereotype.Service;

/**
 * Example domain-layer service.
 */
@Service
public class OrderDomainService {

    public OrderDomainRspBo createOrder(OrderReqBo reqBo) {
        OrderDomainRspBo rspBo = new OrderDomainRspBo();
        // A null request throws NullPointerException here.
        rspBo.setOrderId("ORD-" + reqBo.getOrderNo());
        return rspBo;
    }

    public void cancelOrder(OrderReqBo reqBo) {
    }

    @Data
    public static class OrderDomainRspBo extends BaseRspBo {
        private String orderId;
    }
}
