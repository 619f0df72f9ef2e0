// Stand-in for the watch maker's billing SDK: the base of a billing request.
package com.brirevan.payapi.contact;

public abstract class BaseRequest {
}
