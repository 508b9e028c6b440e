/*
 * A reply listing past withdrawals together with its code and message.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList extends BaseRespBean {
    public List<WithdrawRecord> data;
}
