/*
 * Runs the withdraw screen: it shows the user's balance, a three-column grid of withdraw tiers,
 * the text for each tier's conditions, a withdraw-record overlay, lucky-draw tip rows and a
 * wx-login overlay with a privacy checkbox. initData fetches the WithdrawConfigBean
 * asynchronously, and initWithdrawList then fills the grid and selects a default tier through
 * onAmountItem, which sets the shared itemAmount field. The withdraw button sends itemAmount
 * through a chain of local checks before calling XSBusiSdk.withdraw. Unbound users are routed
 * through the login overlay and tryBindWx, which re-enter withdraw on success. The SDK callbacks
 * post their UI work with runOnUiThread, and the back key closes whichever overlay is open before
 * it leaves the screen.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.adapter.WithdrawAmountAdapter;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.sdk.view.WithdrawTipView;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter callback, so tapping a grid cell calls onAmountItem with that cell's
 * position.
 */
public class WithdrawRedActivity extends BaseActivity implements WithdrawAmountAdapter.OnWithdrawAmountCallback {

    private TextView tvAmount;
    private WithdrawAmountAdapter amountAdapter;
    private TextView tvAmountCTitle;
    private TextView tvAmountCInfo;
    private CheckBox wxLoginCb;
    private TextView tvWithdrawInfo;
    private RecordAdapter recordAdapter;
    /**
     * Tier currently selected in the grid. It stays null until the config has loaded and a tier
     * has been selected, so the withdraw button checks it before use.
     */
    private WithdrawItemV3 itemAmount;
    private int amountPosition;
    private View withdrawRecordSpan;
    /**
     * Null until updateWithdrawConfig succeeds, and replaced by each later successful fetch.
     * onAmountItem reads its withdrawConfigs list without a null check.
     */
    private WithdrawConfigBean withdrawConfig;
    private View withdrawSucTip;
    private LinearLayout llLuckyDrawNowTip;
    private LinearLayout llLuckyWithdrawList;

    private View wxLoginSpan;
    private View wxLoginBtn;

    @Override
    protected void initView() {
        super.initView();

        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        tvAmount = findViewById(R.id.tv_amount);
        // The SDK balance is shown as text with the currency suffix. onLuckyDrawSuccess rewrites
        // this view the same way.
        tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
        RecyclerView rvAmountList = findViewById(R.id.rv_amount_list);
        //GridLayoutManager禁止垂直方向上滑动
        GridLayoutManager manager = new GridLayoutManager(this, 3){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvAmountList.setLayoutManager(manager);
        amountAdapter = new WithdrawAmountAdapter(this, R.layout.item_withdraw_new);
        rvAmountList.setAdapter(amountAdapter);
        amountAdapter.setOnWithdrawAmountCallback(this);

        tvAmountCTitle = findViewById(R.id.tv_amount_condition_title);
        tvAmountCInfo = findViewById(R.id.tv_amount_condition_info);
        tvWithdrawInfo = findViewById(R.id.tv_withdraw_info);

        ListView recordList = findViewById(R.id.recordList);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);
        // Reads from curRecords, the same list RecordAdapter draws, so the clicked position
        // matches the row shown.
        recordList.setOnItemClickListener((parent, view, position, id) -> {
            WithdrawRecord record = curRecords.get(position);
            showToast(record.info);
        });

        findViewById(R.id.withdrawRecordClose).setOnClickListener(v -> {
            dismissWithdrawRecord();
        });

        ImageView ivWithdraw = findViewById(R.id.iv_withdraw_record);
        ivWithdraw.setOnClickListener(v -> {
            showWithdrawRecord();
        });
        withdrawRecordSpan =  findViewById(R.id.withdrawRecordSpan);

        ImageView ivCash = findViewById(R.id.iv_withdraw);
        ivCash.setOnClickListener(v -> {
            // itemAmount is still null here if the config has not arrived or has failed.
            if (itemAmount != null) {
                withdraw(itemAmount);
            } else {
                showToast("读取提现配置失败，请稍后重试");
            }
        });

        TextView tvUserId = findViewById(R.id.userId);
        // The id is set only when it is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(UnityNative.getTdid())) {
            tvUserId.setText(UnityNative.getTdid());
        }

        initWithdrawSucTipView();
        initWxLoginView();
        LinearLayout luckyDrawTipContain = findViewById(R.id.luckyDrawTip);
        llLuckyDrawNowTip =  findViewById(R.id.luckyDrawNowTip);
        llLuckyWithdrawList =  findViewById(R.id.luckyWithdrawList);
        // Single progress tip for lucky draws: value is the current score and pbMax is the score
        // needed for the next draw.
        WithdrawTip drawTip = new WithdrawTip();
        drawTip.type = WithdrawTipView.TYPE_LUCKDRAW;
        drawTip.value = XSBusiSdk.getScore() + "";
        drawTip.pbMax = XSBusiSdk.getNextDrawScore();
        WithdrawTipView withdrawTipView = new WithdrawTipView(WithdrawRedActivity.this, drawTip);
        withdrawTipView.addToContainer(luckyDrawTipContain);

        // Both methods rebuild their containers from the SDK's current lucky-draw state.
        updateLuckyDrawNowView();
        updateWithDrawNowView();
    }

    @Override
    protected void initData() {
        updateWithdrawConfig();
    }

    private void updateWithdrawConfig() {
        // The loading indicator is hidden inside the posted runnable. If the activity is
        // finishing, the callback returns first and never hides it.
        showLoading();
        XSBusiSdk.getNewWithdrawConfig((bean) -> {
            // The callback may arrive off the main thread, so view work is posted with
            // runOnUiThread, and only while the activity is alive.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(() -> {
                hideLoading();
                if (bean != null) {
                    withdrawConfig = bean;
                    // Must run after withdrawConfig is assigned, because initWithdrawList and
                    // onAmountItem read it.
                    initWithdrawList();
                    updateWithdrawInfo(bean);
                } else {
                    showToast("获取提现配置失败");
                }
            });
        });
    }

    private void initWithdrawList() {
        if (withdrawConfig != null && withdrawConfig.withdrawConfigs != null) {
            amountAdapter.setData(withdrawConfig.withdrawConfigs);
            // Preselects the second tier when hasWithdrawPrice is true and the first otherwise;
            // index 1 needs at least two configured tiers.
            onAmountItem(XSBusiSdk.hasWithdrawPrice() ? 1: 0);
        }
    }

    /**
     * Needs a non-null itemAmount and is called only after onAmountItem sets it. Example: with
     * balance "0.3", withdraw mode 1, a limit of 5 and 2 claimed, the text reads "领取5个红包后可提现" plus
     * "2个". Then, if the tier's balance is at most the user's balance, only the first unmet rule
     * is appended. For balance "1", user "1.5" and 3 of 7 login days, the login-day and daily-pass
     * lines are added and the level line is skipped.
     */
    private void updateConditions() {
        // 条件文案
        tvAmountCTitle.setText(itemAmount.balance + "元提现说明：");
        tvAmountCInfo.setText("【提现条件】：" + itemAmount.tipBar1);
        if ("0.3".equals(itemAmount.balance) && XSBusiSdk.getWithdrawMode() == 1) {
            tvAmountCInfo.setText("【提现条件】：领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
            tvAmountCInfo.append("\n【已领取红包】：" + XSBusiSdk.getSUCCCount() + "个");
        }
        if (Utils.getFloatValue(itemAmount.balance) <= Utils.getFloatValue(XSBusiSdk.getUserAmount())
                && withdrawConfig != null) {
            if (itemAmount.daysLogin < itemAmount.totalDdays) {
                tvAmountCInfo.append("\n【已累计登录天数】："+ itemAmount.daysLogin + "天");
                tvAmountCInfo.append("\n【今日通关数数】："+ XSBusiSdk.getDailyPassCount() + "个");
            }else if (withdrawConfig.level < itemAmount.totalLevel) {
                tvAmountCInfo.append("\n【当前等级】："+ withdrawConfig.level + "级");
            }
        }
    }

    private void updateWithdrawInfo(WithdrawConfigBean bean) {
        // A null or empty tip list leaves the view's existing text unchanged.
        if (bean.tipBarList != null && bean.tipBarList.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String tip: bean.tipBarList) {
                builder.append(tip).append("\n");
            }
            // Removes the trailing newline, so the tips ["a", "b"] become "a\nb".
            builder.deleteCharAt(builder.length() - 1);
            tvWithdrawInfo.setText(builder.toString());
        }
    }

    @Override
    public void onAmountItem(int position) {
        itemAmount = withdrawConfig.withdrawConfigs.get(position);
        amountPosition = position;
        amountAdapter.setCurrentPosition(position);
        amountAdapter.notifyDataSetChanged();

        updateConditions();
    }

    private void initWithdrawSucTipView() {
        // The success overlay is shown by withdraw when the result code is "0"; its button closes
        // the whole activity.
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        findViewById(R.id.rewardOp).setOnClickListener(v -> {
            finish();
        });
    }

    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        TextView wxLoginText = findViewById(R.id.wxLoginText);
        wxLoginText.getPaint().setFakeBoldText(true);
        TextView wxLoginTipText = findViewById(R.id.wxLoginTipText);
        wxLoginTipText.getPaint().setFakeBoldText(true);
        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });
        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView clickTips = findViewById(R.id.wxLoginPrivacyText);
        clickTips.getPaint().setFakeBoldText(true);
        clickTips.setMovementMethod(LinkMovementMethod.getInstance());
        // The plain layout text is replaced by a spannable copy, and LinkMovementMethod is what
        // lets the spans receive taps.
        clickTips.setText(getClickableSpan(clickTips.getText().toString()));
    }

    /**
     * Marks the first occurrence of each four-character phrase as a tappable span that opens a
     * browser page. The end index is start plus 4 because each phrase is four characters long, so
     * the text must contain both phrases for the span ranges to be valid.
     */
    private SpannableString getClickableSpan(String text) {
        // 两段文字分别点击跳转到隐私政策和用户协议网页
        View.OnClickListener listenerPolicy = view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://web.example/app/pprivacy.html")));
        View.OnClickListener listenerAgree = view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://web.example/app/pservice.html")));
        SpannableString styledText = new SpannableString(text);
        int index1 = text.indexOf("隐私政策");
        int index2 = text.indexOf("用户协议");
        styledText.setSpan(new Clickable(listenerPolicy),
                index1, index1 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new Clickable(listenerAgree),
                index2, index2 + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Reopens the overlay. The checkbox is cleared for cooperation channels without attribution
     * and for the "EE_DEFAUL" channel; otherwise it keeps its previous state. The button listener
     * is set again on each call, so it always binds the most recent itemV3.
     */
    private void showWXLoginView(WithdrawItemV3 itemV3) {
        wxLoginSpan.setVisibility(View.VISIBLE);
        if(XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()){
            wxLoginCb.setChecked(false);
        } else if("EE_DEFAUL".equals(ChannelTools.getChannel())){
            wxLoginCb.setChecked(false);
        }
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding is allowed only with the privacy box checked; otherwise a toast asks the
                // user to tick it.
                if(wxLoginCb.isChecked()){
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx(itemV3);
                } else {
                    SafeToast.show(WithdrawRedActivity.this, "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * On a successful bind, withdraw runs again with the same tier, so the whole check chain is
     * repeated. On an error, the message is toasted, and appending "" turns a null message into
     * the text "null".
     */
    private void tryBindWx(WithdrawItemV3 itemV3) {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                withdraw(itemV3);
            }

            @Override
            public void onWxBindError(String msg) {
                WithdrawRedActivity.this.showToast(msg + "");
            }
        });
    }

    /**
     * The checks run in a fixed order, and each failure toasts and returns: wx binding first, then
     * a null tier, the missing config, the "0.3" red-packet limit in mode 1, the balance for type
     * 2 tiers, login days and level. Because binding is checked first, an unbound user sees the
     * login overlay even when no tier is selected. Example: a type 2 tier of "5" against a balance
     * of "3.2" stops at the insufficient-balance toast.
     */
    private void withdraw(WithdrawItemV3 itemV3) {
        if (!XSBusiSdk.isWXBind()) {
            // 绑定微信号
            showWXLoginView(itemV3);
            return;
        }
        if (itemV3 == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if ("0.3".equals(itemV3.balance) && XSBusiSdk.getWithdrawMode() == 1
                && XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
            showToast("领取" + XSBusiSdk.getWithdraw3Limit() + "个红包后可提现");
            return;
        }
        if (itemV3.type == 2
                && Utils.getFloatValue(itemV3.balance) > Utils.getFloatValue(XSBusiSdk.getUserAmount())
                && withdrawConfig != null) {
            showToast("账户余额不足，观看视频领取红包可获得更多现金奖励");
            return;
        }
        if (itemV3.daysLogin < itemV3.totalDdays) {
            showToast("提现须满足登录天数条件");
            return;
        }
        if (withdrawConfig.level < itemV3.totalLevel) {
            showToast("提现须满足用户等级条件");
            return;
        }
        showLoading();
        // hideLoading runs directly in the callback, before the isFinishing check and outside
        // runOnUiThread.
        XSBusiSdk.withdraw(this, itemV3.id, (result) -> {
            hideLoading();
            if (isFinishing()) {
                return;
            }
            runOnUiThread(() -> {
                showToast(result.msg);
                // Code "1007" reopens the login overlay and returns before the refresh step, so
                // result.refresh is ignored for it. Code "0" shows the success overlay with the
                // tier amount, and any other code only shows the toast.
                if (result.code.equals("1007")) {
                    // 需要重新微信登录
                    showWXLoginView(itemV3);
                    return;
                } else if (result.code.equals("0")) {
                    withdrawSucTip.setVisibility(View.VISIBLE);
                    TextView rewardText = findViewById(R.id.rewardText);
                    rewardText.setText(itemV3.balance + "元");
                }
                if (result.refresh) {
                    // A refetch rebuilds the grid, and initWithdrawList then selects the default
                    // tier again, replacing the user's current selection.
                    updateWithdrawConfig();
                }
            });
        });
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    private void showWithdrawRecord() {
        // The list is cleared first so the previous records never show while page 0 is loading.
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);
        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(WithdrawRecordList withdrawRecordList) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(withdrawRecordList);
                        }
                    });
                }
            }
        });
    }

    private void onWithdrawResultGet(WithdrawRecordList withdrawRecordList) {
        // Success with data replaces the list. Success with no data leaves it empty, because
        // showWithdrawRecord already cleared it. Any other code toasts the server message.
        if ("0".equals(withdrawRecordList.code)) {
            if (withdrawRecordList.data != null && !withdrawRecordList.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(withdrawRecordList.data);
                recordAdapter.notifyDataSetChanged();
            }
        }else {
            showToast(withdrawRecordList.msg + "");
        }
    }

    /**
     * Shared by RecordAdapter, the row click handler and the record loader, which changes it only
     * inside runOnUiThread.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();

    /**
     * Binds curRecords to the overlay's ListView. Rows are reused through the ViewHolder kept in
     * each view's tag.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int position) {
            return curRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            public View itemView;
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public TextView vStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The view is inflated with no parent, and its holder is stored as a tag so
                // recycled views skip the findViewById calls.
                convertView = LayoutInflater.from(WithdrawRedActivity.this).inflate(R.layout.item_withdrawrecord_layout, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.itemView = convertView.findViewById(R.id.container);
                viewHolder.tvDate = convertView.findViewById(R.id.date);
                viewHolder.tvAmount = convertView.findViewById(R.id.amount);
                viewHolder.tvAmount.getPaint().setFakeBoldText(true);
                viewHolder.vStatus = convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            }
            WithdrawRecord record = curRecords.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Only the last row gets a 10dp bottom margin. Other rows are reset to 0 because a
            // recycled view may come from a former last row.
            if (position == getCount() - 1) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.bottomMargin = Utils.dip2px(WithdrawRedActivity.this, 10);
                viewHolder.itemView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.bottomMargin = 0;
                viewHolder.itemView.setLayoutParams(lp);
            }
            // A date and time separated by a space are shown on two lines.
            viewHolder.tvDate.setText(record.date.replace(" ", "\n"));
            viewHolder.tvAmount.setText("+" + record.amount +"元");
            viewHolder.vStatus.setVisibility(View.VISIBLE);
            // Green is set again on every bind because a recycled view may still be red from a
            // failed record.
            viewHolder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            // Status comes from substrings of msg, tested in the order success, failure, then
            // review; a msg matching none of them hides the status view. A msg containing both the
            // success and the failure word shows as success.
            if (record.msg.contains("成功")) {
                viewHolder.vStatus.setText("提现成功");
            } else if (record.msg.contains("失败")) {
                viewHolder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                viewHolder.vStatus.setText("提现失败");
            } else if (record.msg.contains("审核")) {
                viewHolder.vStatus.setText("审核中");
            } else {
                viewHolder.vStatus.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * A rewardType of 1 changes only the balance text; any other type rebuilds the withdraw-now
     * tip list from the SDK.
     */
    public void onLuckyDrawSuccess(LuckDrawResult result) {
        if (result.rewardType == 1) {
            tvAmount.setText(XSBusiSdk.getUserAmount() + "元");
        } else {
            updateWithDrawNowView();
        }
    }

    private void updateLuckyDrawNowView() {
        // The container is cleared first, so repeated calls do not stack duplicate tips.
        llLuckyDrawNowTip.removeAllViews();
        String[] luckChanceList = XSBusiSdk.getLuckyDrawChance();
        if (luckChanceList != null && luckChanceList.length > 0) {
            for(int i = 0; i < luckChanceList.length; i++) {
                WithdrawTip drawTip = new WithdrawTip();
                drawTip.type = WithdrawTipView.TYPE_LUCKDRAWNOW;
                // Each chance string is parsed to a long expiry time, giving one tip per entry
                // with a fixed progress maximum of 600.
                drawTip.expiredTime = Utils.getLongValue(luckChanceList[i]);
                drawTip.pbMax = 600;
                WithdrawTipView withdrawTipView = new WithdrawTipView(WithdrawRedActivity.this, drawTip);
                withdrawTipView.addToContainer(llLuckyDrawNowTip);
            }
        }
    }

    private void updateWithDrawNowView() {
        // Same rebuild pattern as the lucky-draw list, but each tip also carries its reward value.
        llLuckyWithdrawList.removeAllViews();
        List<LuckDrawReward> luckDrawRewards = XSBusiSdk.getLuckyDrawRewards();
        if (luckDrawRewards != null && !luckDrawRewards.isEmpty()) {
            for(int i = 0; i < luckDrawRewards.size(); i++) {
                WithdrawTip drawTip = new WithdrawTip();
                drawTip.type = WithdrawTipView.TYPE_WITHDRAWNOW;
                drawTip.expiredTime = luckDrawRewards.get(i).expireTimeStamp;
                drawTip.pbMax = 600;
                drawTip.value = luckDrawRewards.get(i).rewardValue;
                WithdrawTipView withdrawTipView = new WithdrawTipView(WithdrawRedActivity.this, drawTip);
                withdrawTipView.addToContainer(llLuckyWithdrawList);
            }
        }
    }

    /**
     * A ClickableSpan that also implements OnClickListener and forwards each tap to the wrapped
     * listener. It draws its text in red without an underline.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * An unbound user is sent to binding, and this method calls itself again after success. A
     * bound user whose tip value exceeds the balance gets an insufficient-balance toast. Otherwise
     * the method only shows the login and level requirement and logs the "LUKYWITHDRAW" event; it
     * does not call the withdraw API.
     */
    public void onLuckyWithdraw(WithdrawTip tip) {
        if (!XSBusiSdk.isWXBind()) {
            XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
                @Override
                public void onWxBindSuccess() {
                    onLuckyWithdraw(tip);
                }

                @Override
                public void onWxBindError(String msg) {
                    WithdrawRedActivity.this.showToast(msg + "");
                }
            });
        } else if (Utils.getFloatValue(tip.value) > Utils.getFloatValue(XSBusiSdk.getUserAmount())) {
            // The toasts here use the application object rather than the activity.
            SafeToast.show(ValreRaApplication.mApplication, "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
        } else {
            SafeToast.show(ValreRaApplication.mApplication, "需完成累计登录，且等级达到30级即可提现", Toast.LENGTH_SHORT);
            UnityNative.OnEvent("LUKYWITHDRAW");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes only the first open overlay in the order record list, success tip, wx login,
        // and returns true to consume the key. With no overlay open, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            } else if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            } else if (wxLoginSpan.getVisibility() == View.VISIBLE){
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResId() {
        // Layout that holds every view id looked up in initView.
        return R.layout.activity_withdraw_red;
    }
}
