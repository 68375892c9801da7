/* Stand-in for the base module's event (not served): an event's code, module and parameters. */
package com.zenronix.dyc.base.events;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class Event implements Serializable {

    private String code;

    private String model;

    private Map<String, Object> paramMap;
}
