/*
 * Lets the user fill in a shipping address and save it to the server, then either close or go on
 * to the trial application. init prefills the form from the logged-in user's stored address and
 * requests the province list under this screen's request tag. onEventMainThread receives both that
 * list and the save result. Picking a province in onClick replaces areaModels, which the city
 * picker then reads. provinceModel and areaModell hold the ids that the save request sends, and a
 * successful save puts the address onto the stored user.
 */
package com.calrizo.maquillage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.AddressModel;
import com.calrizo.maquillage.model.AreaModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.ProvinceModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.GetAreaEngine;
import com.calrizo.maquillage.net.SaveAddressEngine;
import com.up72.library.utils.StringUtil;

import java.util.ArrayList;

/**
 * 添加地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvProvince;
    private TextView tvArea;
    private EditText etReceiveMan;
    private EditText etMobile;
    private EditText etDetailAddress;
    private EditText etPostcode;
    private TextView tvSave;

    /**
     * Name arrays are rebuilt each time a picker opens, so a dialog's item index maps straight to
     * the same index in provinceModels or areaModels.
     */
    private String[] provinceArr, areaArr;
    private ArrayList<ProvinceModel> provinceModels = new ArrayList<>();
    /**
     * Cities of the province shown. It is set to null when the loaded list is empty, which the
     * city picker treats as nothing to choose.
     */
    private ArrayList<AreaModel> areaModels = new ArrayList<>();

    /**
     * Holds the id of the province shown: the first one after loading, then the one picked.
     */
    private ProvinceModel provinceModel = new ProvinceModel();
    /**
     * The city shown: the province's first city after loading or a province pick, then the one
     * picked.
     */
    private AreaModel areaModell = new AreaModel();
    /**
     * Address being edited. It is never null after init, and the save button writes the form
     * fields into it before validating.
     */
    private AddressModel model;
    /**
     * Goods passed in the intent under "data". When present, this screen acts as a step before
     * applying for a trial.
     */
    private GoodsModel goodsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        tvProvince = (TextView) findViewById(R.id.tvProvince);
        tvArea = (TextView) findViewById(R.id.tvArea);
        etReceiveMan = (EditText) findViewById(R.id.etReceiveMan);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etDetailAddress = (EditText) findViewById(R.id.etDetailAddress);
        etPostcode = (EditText) findViewById(R.id.etPostcode);
        tvSave = (TextView) findViewById(R.id.tvSave);

        tvProvince.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "填写地址");
        // The form is prefilled only for a logged-in user who already has an address; otherwise a
        // blank AddressModel is used.
        if (UserManager.getInstance().isLogin() && UserManager.getInstance().getUserModel().getAddressModel() != null) {
            model = UserManager.getInstance().getUserModelClone().getAddressModel();
        }
        if (model == null) {
            model = new AddressModel();
        }
        goodsModel = (GoodsModel) getIntent().getExtras().getSerializable("data");
        // The response arrives as a DataEvent carrying getRequestTag(), which is how
        // onEventMainThread tells it apart from other screens' events.
        new GetAreaEngine(getRequestTag()).sendRequest();
        showLoading("正在加载...");
        // The button reads "保存" when there are no goods, and "下一步" when saving leads on to the
        // trial form.
        if (goodsModel == null)
            tvSave.setText("保存");
        else
            tvSave.setText("下一步");
        bindData();
    }

    /**
     * Shows the stored names straight away; once the province list loads, the province and city
     * text are replaced by the list's first entries.
     */
    private void bindData() {
        if (model != null) {
            tvProvince.setText(model.getProvName());
            tvArea.setText(model.getCityName());
            etReceiveMan.setText(model.getReceiverName());
            etMobile.setText(model.getReceiverPhone());
            etDetailAddress.setText(model.getDetail());
            etPostcode.setText(model.getZipCode());
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events with other tags are ignored, and the loading dialog is closed for any event with
        // this tag.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_AREA_LIST_SUCCESS:
                    if (event.data != null) {
                        provinceModels = (ArrayList<ProvinceModel>) event.data;

                        // On load the first province and its first city are preselected, so a save
                        // without touching the pickers sends their ids. Example: with a list
                        // starting A(id 1, cities [a1 id 10]), the screen shows A and a1 and keeps
                        // ids 1 and 10.
                        if (provinceModels != null && provinceModels.size() > 0) {
                            tvProvince.setText(provinceModels.get(0).getName());
                            provinceModel.setId(provinceModels.get(0).getId());
                            areaModels = provinceModels.get(0).getChildren();
                            if (areaModels != null && areaModels.size() > 0) {
                                tvArea.setText(areaModels.get(0).getName());
                                areaModell = areaModels.get(0);
                            } else
                                tvArea.setText("");
                        } else {
                            // An empty list leaves provinceModels empty, so the province picker
                            // opens with no items and the city picker shows "没有可选择的市".
                            areaModels = null;
                            tvArea.setText("");
                        }
                    }
                    break;
                case SAVE_ADDRESS_SUCCESS:
                    // The trial screen is opened before this one finishes, so the user moves
                    // straight on to applying.
                    if (goodsModel != null) {
                        RouteManager.getInstance().toAddTrial(this,goodsModel);
                    }
                    // The saved address is put on a user model copy, which is then stored back as
                    // the current user, so later screens such as the address confirmation read the
                    // new address.
                    UserModel userModel = UserManager.getInstance().getUserModelClone();
                    userModel.setAddressModel(model);
                    UserManager.getInstance().setUserModel(userModel);
                    showToast("地址保存成功");
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProvince:
                provinceArr = new String[provinceModels.size()];
                for (int i = 0; i < provinceModels.size(); i++) {
                    provinceArr[i] = provinceModels.get(i).getName();
                }
                new AlertDialog.Builder(this).setItems(provinceArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvProvince.setText(provinceArr[which]);
                        provinceModel.setId(provinceModels.get(which).getId());
                        // Switching province resets the city to that province's first city.
                        areaModels = provinceModels.get(which).getChildren();

                        if (areaModels != null && areaModels.size() > 0) {
                            tvArea.setText(areaModels.get(0).getName());
                            areaModell = areaModels.get(0);
                        } else
                            tvArea.setText("");
                    }
                }).show();
                break;
            case R.id.tvArea:
                if (areaModels != null && areaModels.size() >= 1) {

                    areaArr = new String[areaModels.size()];
                    for (int i = 0; i < areaModels.size(); i++) {
                        areaArr[i] = areaModels.get(i).getName();
                    }
                    new AlertDialog.Builder(this).setItems(areaArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tvArea.setText(areaArr[which]);
                            areaModell = areaModels.get(which);
                        }
                    }).show();
                } else
                    showToast("没有可选择的市");
                break;
            case R.id.tvSave:
                model.setReceiverName(etReceiveMan.getText().toString().trim());
                model.setReceiverPhone(etMobile.getText().toString().trim());
                model.setProvName(tvProvince.getText().toString().trim());
                model.setCityName(tvArea.getText().toString().trim());
                model.setDetail(etDetailAddress.getText().toString().trim());
                model.setZipCode(etPostcode.getText().toString().trim());
                // Checks run in order and only the first failure is shown: empty fields first,
                // then the mobile format, then the zip length. Example: zip "1000" passes the
                // empty check but fails the 6-character check with "请输入正确的邮编".
                if (model.getReceiverName().length() < 1)
                    showToast("请输入收货人");
                else if (model.getReceiverPhone().length() < 1)
                    showToast("请输入手机号");
                else if (model.getProvName().length() < 1)
                    showToast("请选择省");
                else if (model.getCityName().length() < 1)
                    showToast("请选择市");
                else if (model.getDetail().length() < 1)
                    showToast("请输入详细地址");
                else if (model.getZipCode().length() < 1)
                    showToast("请输入邮编");
                else if (!StringUtil.checkMobileNO(model.getReceiverPhone()))
                    showToast("请输入正确的手机号");
                else if (model.getZipCode().length() != 6)
                    showToast("请输入正确的邮编");
                else {
                    // Only input that passes every check reaches the request; its reply comes back
                    // as SAVE_ADDRESS_SUCCESS with this screen's tag.
                    SaveAddressEngine engine = new SaveAddressEngine(getRequestTag());
                    // Sends the ids of the province and city shown, not their names.
                    engine.setParams(provinceModel.getId(), areaModell.getId(), model.getReceiverName(), model.getReceiverPhone(), model.getZipCode(), model.getDetail());
                    engine.sendRequest();
                    showLoading("正在保存...");
                }
                break;
        }
    }

}
