/*
 * Lets the user pick a saved bank card and enter an amount, then sends them to either the
 * card-info screen or the payment-password screen. onCreate requests the card list. On success the
 * handler builds a list of card numbers with a trailing "其他" entry, stores both lists, and posts
 * message 999 with the first card to select it by default. The picker dialog also answers with
 * code 999, so the first selection and later picks follow the same path; choosing "其他" opens
 * RechargeNoCardActivity instead. Next checks the amount, writes it into the selected card's map
 * and picks the next screen from that map's isTX value.
 */
package com.zalneno.community.finance.personborrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值，已有银行卡
 */
public class RechargeHasCardActivity extends BaseActivity {
    private Context mContext;
    private TextView mTvCardNum;
    private TextView mTvBankName;
    private EditText mEtMoney;
    private Button mBtnNext;
    private Handler mHandler;
    /**
     * Card numbers for the picker, in the same order as mBankCardList, with "其他" added at the end;
     * null until a non-empty list arrives.
     */
    private List<String> mCardNumList;
    private List<Map<String,String>> mBankCardList;
    private ProgressDialog moProgressLoading = null;
    /**
     * The entry from mBankCardList for the card shown in mTvCardNum; only message 999 sets it, and
     * Next writes the amount into it.
     */
    private Map<String,String> mSelectCardMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_hascard);
        mContext = this;
        initView();
        setListener();
        setHandler();
        getNetData();
    }

    private void setHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_SUCESS:
                        progressDialogFinish();
                        ArrayList<Map<String,String>> mapList = (ArrayList<Map<String,String>>)msg.obj;
                        // A null or empty list leaves both lists null, so tapping the card field
                        // does not open the picker.
                        if(mapList != null && mapList.size()>0){
                            List<String> cardNumList = new ArrayList<String>();
                            for(Map<String,String> item : mapList){
                                String cardNo = item.get("cardNo");
                                cardNumList.add(cardNo);
                            }
                            cardNumList.add("其他");
                            mCardNumList = cardNumList;
                            mBankCardList = mapList;
                            // The default selection is queued through the same 999 case; for
                            // example cards A and B give the picker list [A, B, 其他], and 999
                            // carrying A shows A and its bank.
                            Message msgInit = new Message();
                            msgInit.what = 999;
                            msgInit.obj = cardNumList.get(0);
                            mHandler.sendMessage(msgInit);
                        }
                        break;

                    case MsgTypes.GET_RECHARGE_BANK_CARD_LIST_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                        break;

                    case 999:
                        String cardNum = (String)msg.obj;
                        if(!TextUtils.isEmpty(cardNum)){
                            // Checked first so the "其他" entry never reaches the card lookup below.
                            if("其他".equals(cardNum)){
                                Utils.gotoActivity(RechargeHasCardActivity.this, RechargeNoCardActivity.class, false, null);
                            }else{
                                mTvCardNum.setText(cardNum);
                                // A linear scan for the entry whose cardNo matches; if numbers
                                // repeat, the first match wins. If none matches, the bank name and
                                // mSelectCardMap keep their earlier values.
                                for(Map<String,String> item: mBankCardList){
                                    String itemCardNo = item.get("cardNo");
                                    if(cardNum.equals(itemCardNo)){
                                        mTvBankName.setText(item.get("bankName"));
                                        mSelectCardMap = item;
                                        break;
                                    }
                                }
                            }

                        }

                        break;


                }
            }
        };
    }

    private void setListener(){
        mTvCardNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    if(mCardNumList != null){
                        // Passes 999 as the reply code so the chosen string comes back to the 999
                        // case above.
                        Utils.alertDataPickerDialog(RechargeHasCardActivity.this, mHandler, 999, mCardNumList);
                    }
                }
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    String cardNum = mTvCardNum.getText().toString();
                    String money = mEtMoney.getText().toString();
                    if(TextUtils.isEmpty(cardNum)){
                        CustomToast.showToast(mContext, "请选择您的卡号", 1000);
                    }else if(TextUtils.isEmpty(money)){
                        CustomToast.showToast(mContext, "请输入充值金额", 1000);
                    }else{
                        // Text that cannot be parsed becomes 0 and fails the range check; for
                        // example "abc" gives 0 and is rejected, "50000" is accepted and
                        // "50000.01" is rejected.
                        float moneyFloat;
                        try {
                            moneyFloat = Float.parseFloat(money);
                        } catch (NumberFormatException e) {
                            moneyFloat = 0;
                        }
                        if(moneyFloat<=0 || moneyFloat > 50000){
                            CustomToast.showToast(mContext, "充值金额应在0到5万之间", 1000);
                        }else{
                            // Writes into the same map held in mBankCardList, so the next screen
                            // gets the amount together with that card's cardNo, bankName and isTX.
                            mSelectCardMap.put("amount",money);
                            String TXnum = mSelectCardMap.get("isTX");
                            // An isTX of "0" leads to RechargeCardInfoActivity to fill in the
                            // holder and phone; any other value, including a missing one, goes
                            // straight to RechargeInputPswActivity.
                            if("0".equals(TXnum)){
                                Utils.gotoActivity(RechargeHasCardActivity.this, RechargeCardInfoActivity.class, false, mSelectCardMap);
                            }else{
                                Utils.gotoActivity(RechargeHasCardActivity.this, RechargeInputPswActivity.class, false, mSelectCardMap);
                            }
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        mTvCardNum = (TextView) findViewById(R.id.recharge_hascard_tv_num);
        mTvBankName = (TextView) findViewById(R.id.recharge_hascard_tv_bank);
        mEtMoney = (EditText) findViewById(R.id.recharge_hascard_et_money);
        mBtnNext = (Button) findViewById(R.id.recharge_hascard_btn_next);
    }

    private void getNetData() {
        showProgressDialog();
        Business.getRechargeBankCardList(this, mHandler, "1");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still open if the card list never replied before the screen closed.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    /**
     * Sets the field to null after dismiss, so calling this twice is harmless.
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
