/*
 * Exposes POST /order, which reads an OrderReqBo from the JSON body and returns the application
 * service's result, so the event flow can also be driven over HTTP.
 */
package com.zenronix.dyc.busicommon.order;

import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl;
import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl.OrderAppRspBo;
import com.zenronix.dyc.busicommon.order.impl.OrderCreateServiceImpl.OrderReqBo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example endpoint that calls the application-layer service.
 */
@RestController
public class OrderController {

    @Autowired
    private OrderCreateServiceImpl orderCreateService;

    @PostMapping("/order")
    public OrderAppRspBo createOrder(@RequestBody OrderReqBo reqBo) {
        return orderCreateService.createOrder(reqBo);
    }
}
