/* Stand-in for the base module's application-layer result (not served). */
package com.zenronix.dyc.base.bo;

import java.io.Serializable;

public class BaseAppRspBo implements Serializable {
}
