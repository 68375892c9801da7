/* Stand-in for the maker's base plug-in (not served): an unchecked business exception. */
package com.ohaotian.plugin.base.exception;

public class ZTBusinessException extends RuntimeException {

    public ZTBusinessException(String message) {
        super(message);
    }
}
