/*
 * Application-layer service that hands the request straight to OrderDomainService.createOrder and
 * copies only the order id into its own response type.
 */
package com.zenronix.dyc.busicommon.order.impl;

import com.zenronix.dyc.base.bo.BaseAppRspBo;
import com.zenronix.dyc.domain.OrderDomainService;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Example application-layer service.
 */
@Service
public class OrderCreateServiceImpl {

    @Autowired
    private OrderDomainService orderDomainService;

    public OrderAppRspBo createOrder(OrderReqBo reqBo) {
        OrderAppRspBo rspBo = new OrderAppRspBo();
        // The same request object goes to the domain call, so a trace id set on it during that
        // call is visible to the caller afterwards.
        rspBo.setOrderId(orderDomainService.createOrder(reqBo).getOrderId());
        return rspBo;
    }

    @Data
    public static class OrderReqBo {
        /**
         * Null on an outermost call; a value already set makes the call nested.
         */
        private String traceId;
        private String orderNo;
        private Integer amount;
    }

    @Data
    public static class OrderAppRspBo extends BaseAppRspBo {
        private String orderId;
    }
}
