/*
 * Shows the logged-in user's stored shipping address for confirmation before applying for a trial.
 * Confirm opens the trial form with the goods from the intent, and Change opens the address form
 * with the same goods. Both close this screen, and the address form's save then leads on to the
 * trial form.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.AddressModel;
import com.calrizo.maquillage.model.GoodsModel;

/**
 * 地址信息确认
 */
public class AddressInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private GoodsModel goodsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_info);

        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        findViewById(R.id.tvConfirm).setOnClickListener(this);
        findViewById(R.id.tvChange).setOnClickListener(this);

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "地址信息");
        goodsModel = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // Without a login the screen shows a toast and closes at once; with a login but no stored
        // address, the fields stay empty.
        if (UserManager.getInstance().isLogin()) {
            AddressModel addressModel = UserManager.getInstance().getUserModel().getAddressModel();
            if (addressModel != null) {
                tvName.setText(addressModel.getReceiverName());
                tvPhone.setText(addressModel.getReceiverPhone());
                // Province, city and detail are joined with no separator, e.g. "A" + "a1" + "Road
                // 5" gives "Aa1Road 5".
                String address = addressModel.getProvName() + addressModel.getCityName() + addressModel.getDetail();
                tvAddress.setText(address);
            }
        } else {
            showToast("请先登录");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                if (goodsModel != null)
                    RouteManager.getInstance().toAddTrial(this, goodsModel);
                finish();
                break;
            // The goods are passed even when null; in that case the address form only saves and
            // closes.
            case R.id.tvChange:
                RouteManager.getInstance().toAddAddress(this, goodsModel);
                finish();
                break;
        }
    }
}
