/*
 * The code and message of a reply; BaseService treats code "0" as success.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    public String code;
    public String msg;
}
