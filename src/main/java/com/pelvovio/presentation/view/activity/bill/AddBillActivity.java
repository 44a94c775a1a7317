/*
 * Collects the fields of a new bill for one account and submits it. onCreate reads the account id
 * and type from the launching Intent and fills one shared CreateBillParam with defaults. The time
 * picker, the category picker and the remark screen each write their choice into both the matching
 * TextView and that same param. The fee is read only at submit time: requestCreate turns the typed
 * text into an integer in hundredths, signs it by type and sends the param. On success it
 * broadcasts a BILL_CREATED event carrying the returned Bill and closes.
 */
package com.pelvovio.presentation.view.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.data.bean.bill.CreateBillParam;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PickerProvider;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.activity.TextInputActivity;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.utils.ViewUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class AddBillActivity extends ActionBarActivityBase {

    /**
     * Request code that routes the remark text screen's result back through onActivityResult.
     */
    private static final int REQUEST_REMARK = 100;
    private TextView mCategoryView;
    private TextView mFeeView;
    private TextView mTimeView;
    private TextView mRemarkView;
    /**
     * Single request object built in onCreate and updated in place by every picker; requestCreate
     * sends this same instance.
     */
    private CreateBillParam mParam;
    private TimePickerView mTimePicker;
    private PickerProvider mPickerProvider;
    /**
     * Bill direction from the Intent. 0 selects the In title, the In default category, the In
     * category list and a positive amount. Any other value selects the Out title and a negated
     * amount, but only 1 opens the Out category list.
     */
    private int mType;
    private String mAccount;

    @Override
    protected IViewModel getViewModel() {
        // No view model is used; the bill is sent straight through PBHttpGate.
        return null;
    }

    @Override
    protected void onActionBarViewClicked(View v) {
        switch (v.getId()) {
            // The right-hand action bar text, set to Commit in onCreate, submits the bill.
            case R.id.TV_Right:
                requestCreate();
                break;
            default:
                super.onActionBarViewClicked(v);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled remark screen leaves the previous remark untouched.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_REMARK:
                    // The text screen returns the edited remark under the "data" extra, which is
                    // stored both for display and in the request.
                    String remark = data.getStringExtra("data");
                    mRemarkView.setText(remark);
                    mParam.setDescription(remark);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the fee row toggles its keyboard, and any other click drops focus from the fee
        // field.
        boolean toggleFeeInput = false;
        switch (v.getId()) {
            case R.id.Item_Time:
                showTimePicker();
                break;
            case R.id.Item_Category:
                showCategoryPicker();
                break;
            case R.id.Item_Remark:
                TextInputActivity.startActivity(this, getString(R.string.Bill_Remark),
                        mParam.getDescription(), "请输入备注", false, 50, REQUEST_REMARK);
                break;
            case R.id.Item_Fee:
                toggleFeeInput = true;
                break;
            default:
                super.onClick(v);
                break;
        }
        if (toggleFeeInput) {
            if (mFeeView.hasFocus()) {
                ViewUtil.hideKeyboard(mFeeView);
                // Moving focus to the FocusHolder view is what takes focus off the fee field, so
                // the next tap on the fee row focuses it again instead of toggling it off.
                findViewById(R.id.FocusHolder).requestFocus();
            } else {
                mFeeView.requestFocus();
            }
        } else {
            if (mFeeView.hasFocus()) {
                ViewUtil.hideKeyboard(mFeeView);
                findViewById(R.id.FocusHolder).requestFocus();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_bill);

        Intent data = getIntent();
        mAccount = data.getStringExtra("id");
        // Without an account id no bill can be created, so the screen closes at once with a toast
        // and the later fields are never set up.
        if (TextUtils.isEmpty(mAccount)) {
            showToast("无法创建订单：账户信息无效");
            Log.w("AddBillActivity", "Fail to add bill, invalid account:" + mAccount);
            finish();
            return;
        }

        mType = data.getIntExtra("type", 0);
        ActionBar actionBar = mActionBar;
        actionBar.setRightText(R.string.Commit);
        actionBar.setTitle(mType == 0 ? R.string.Title_AddBillIn : R.string.Title_AddBillOut);

        mCategoryView = (TextView) findViewById(R.id.CategoryView);
        mFeeView = (TextView) findViewById(R.id.FeeView);
        mTimeView = (TextView) findViewById(R.id.TimeView);
        mRemarkView = (TextView) findViewById(R.id.RemarkView);

        mParam = new CreateBillParam();
        mParam.setAccount(mAccount);
        // Bills made here use scope "custom" with scope id "0" rather than a specific scoped
        // entity.
        mParam.setScope("custom");
        mParam.setScopeId("0");
        mParam.setType(mType);
        mParam.setCategory(mType == 0 ? getString(R.string.FeeInTeam) : getString(R.string.FeeOutSite));//默认类型
        // Defaults the bill time to now, which is also shown formatted in the time row.
        Calendar c = Calendar.getInstance();
        mParam.setTime(c.getTimeInMillis());

        mCategoryView.setText(mParam.getCategory());
        mFeeView.setText("0.00");
        mTimeView.setText(ConvertUtil.convertDate(this, c.getTimeInMillis()));
        mRemarkView.setText(null);
    }

    private void ensurePickerProvider() {
        if (mPickerProvider == null) {
            mPickerProvider = new PickerProvider();
        }
    }

    private void requestCreate() {
        // An empty fee field submits an amount of 0.
        String feeText = mFeeView.getText().toString();
        int fee = 0;
        if (!TextUtils.isEmpty(feeText)) {
            try {
                double doubleFee = Double.parseDouble(feeText);
                // Going through Double.toString and BigDecimal shifts the decimal point without
                // binary rounding. "12.3" becomes 1230, while "12.345" becomes 1234.5, which
                // intValue truncates to 1234.
                fee = new BigDecimal(Double.toString(doubleFee)).movePointRight(2).intValue();
            } catch (NumberFormatException e) {
                showToast("金额格式无效");
                return;
            }
        }
        CreateBillParam param = mParam;
        // The amount is written only here, just before sending, so edits made to the fee field
        // after a failed submit are picked up.
        param.setAmount(mType == 0 ? fee : -fee);
        PBHttpGate.getInstance().createBill(param, new ICallback<Bill>() {
            @Override
            public void onFail(Throwable exception) {
                // On failure the screen stays open with its values so the user can submit again.
                showToast("创建账单失败");
            }

            @Override
            public void onSuccess(Bill bill) {
                Bundle data = new Bundle();
                data.putParcelable("data", bill);
                // bill created event
                AppEventHub.getInstance().dispatch(new Event(PBEvent.BILL_CREATED, data));
                finish();
            }
        });
    }

    private void showCategoryPicker() {
        ensurePickerProvider();
        ICallback<String> callback = new ICallback<String>() {
            @Override
            public void onFail(Throwable exception) {
            }

            @Override
            public void onSuccess(String result) {
                mCategoryView.setText(result);
                mParam.setCategory(result);
            }
        };

        // The current category is passed so the picker can start on it.
        if (mType == 1) {
            mPickerProvider.showSelectBillOutCategory(this, mParam.getCategory(), callback);
        } else {
            mPickerProvider.showSelectBillInCategory(this, mParam.getCategory(), callback);
        }

    }

    private void showTimePicker() {
        TimePickerView timePicker = mTimePicker;
        if (timePicker == null) {
            // The picker is built once and reused; later calls only reset its time and its
            // listener.
            timePicker = new GameTimePicker(this, TimePickerView.Type.ALL);
            timePicker.setCyclic(true);
            mTimePicker = timePicker;
        }

        long time = mParam.getTime();
        // A stored time of zero or less falls back to the current moment.
        timePicker.setTime(time <= 0 ? new Date() : new Date(time));

        // The listener is replaced on each show, and it updates the display and the request
        // together.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mTimeView.setText(ConvertUtil.convertDate(AddBillActivity.this, date.getTime()));
                mParam.setTime(date.getTime());
            }
        });

        timePicker.show();
    }

}
