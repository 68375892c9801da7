/* Stand-in for the base module's domain-layer result (not served). */
package com.zenronix.dyc.base.bo;

import java.io.Serializable;

public class BaseRspBo implements Serializable {
}
