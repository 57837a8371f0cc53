/*
 * Shows the signed-in user's profile page. On creation it binds the user cached in UserManager,
 * asks the server for fresh details, and rebinds when a LoginEvent with isLogin set arrives. The
 * detail fetch and the avatar upload both reply as DataEvents under this fragment's request tag,
 * so one handler serves both. Tapping the avatar opens a popup offering camera or gallery; the
 * image comes back under request code 1 or 2, is cropped square, and the cropped file is uploaded.
 * The new head URL is then shown and written back to the stored user, while the other rows open
 * screens through RouteManager or post ClickEvents.
 */
package com.calrizo.maquillage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.GetUserDetailEngine;
import com.calrizo.maquillage.net.UploadFileEngine;
import com.calrizo.maquillage.widget.CircleImageView;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView ivHead;
    private TextView tvName, tvLevel, tvIntro, tvExperienceCount, tvTrialCount, tvFollowCount, tvFansCount;
    /**
     * Built on the first avatar tap and reused after that; it is null until then, which every
     * dismiss path checks before touching it.
     */
    private PopupWindow pwPhoto;
    /**
     * cameraImg receives the camera shot and croppedImg the cropped result; both live in the external
     * cache dir and are read back in onActivityResult.
     */
    private File cameraImg, croppedImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivHead = (CircleImageView) view.findViewById(R.id.ivHead);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvLevel = (TextView) view.findViewById(R.id.tvLevel);
        tvIntro = (TextView) view.findViewById(R.id.tvIntro);
        tvExperienceCount = (TextView) view.findViewById(R.id.tvExperienceCount);
        tvTrialCount = (TextView) view.findViewById(R.id.tvTrialCount);
        tvFollowCount = (TextView) view.findViewById(R.id.tvFollowCount);
        tvFansCount = (TextView) view.findViewById(R.id.tvFansCount);
        ivHead.setOnClickListener(this);
        view.findViewById(R.id.layExperience).setOnClickListener(this);
        view.findViewById(R.id.layTrial).setOnClickListener(this);
        view.findViewById(R.id.layFollow).setOnClickListener(this);
        view.findViewById(R.id.layFans).setOnClickListener(this);
        view.findViewById(R.id.trMessage).setOnClickListener(this);
        view.findViewById(R.id.trLevel).setOnClickListener(this);
        view.findViewById(R.id.trGold).setOnClickListener(this);
        view.findViewById(R.id.layTrial2).setOnClickListener(this);
        view.findViewById(R.id.layExperience2).setOnClickListener(this);
        view.findViewById(R.id.layMaster2).setOnClickListener(this);
        view.findViewById(R.id.layActivity).setOnClickListener(this);
        view.findViewById(R.id.layMy).setOnClickListener(this);
        // init runs only after every view is looked up, because bindData writes straight into
        // these fields.
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_menu, "个人中心", R.drawable.ic_settings);
        UserModel userModel = UserManager.getInstance().getUserModel();
        // Only a stored user with a positive id triggers a detail request; its reply arrives as
        // GET_USER_SUCCESS under this fragment's request tag.
        if (userModel != null && userModel.getId() > 0) {
            UserManager.getInstance().setUserModel(userModel);
            GetUserDetailEngine engine = new GetUserDetailEngine(getRequestTag());
            engine.setParams(userModel.getId());
            engine.sendRequest();
        }
        // Binding the cached model first fills the views before any reply arrives; bindData does
        // nothing when given null.
        bindData(userModel);
        // Logged out there is nothing to show here, so the login screen is offered.
        if (userModel == null) {
            RouteManager.getInstance().toLogin(getActivity());
        }
    }

    /**
     * After a logout this hidden tab still shows the last user; shown again while logged out, its
     * view is rebuilt from the layout ("未登录") and init offers the login screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !UserManager.getInstance().isLogin()) {
            // Detaching and reattaching runs onCreateView and onViewCreated again, so init
            // re-reads UserManager; allowing state loss lets the commit go through even after
            // state has been saved.
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
    }

    private void bindData(UserModel user) {
        if (user != null) {
            // If loading the head image fails, ic_default_head is shown instead.
            Glide.with(this).load(user.getUrlHead()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
            tvName.setText(user.getName());
            // For example, level 3 is shown as "LV.3".
            String level = "LV." + user.getLevel();
            tvLevel.setText(level);
            tvIntro.setText(user.getIntro());
            tvExperienceCount.setText(String.valueOf(user.getExperienceCount()));
            tvTrialCount.setText(String.valueOf(user.getTrialCount()));
            tvFollowCount.setText(String.valueOf(user.getFollowCount()));
            tvFansCount.setText(String.valueOf(user.getFansCount()));
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Other fragments' replies travel on the same bus, so only events carrying this fragment's
        // tag are handled, and any of them closes the loading dialog.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_USER_SUCCESS:
                    if (event.data != null && event.data instanceof UserModel) {
                        UserModel userModel = (UserModel) event.data;
                        // The fresh model is saved and made current before LoginEvent(true) is
                        // posted, so the LoginEvent handler below reads the new data from
                        // UserManager when it rebinds.
                        userModel.save();
                        UserManager.getInstance().setUserModel(userModel);
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                    break;
                case UPLOAD_FILE_SUCCESS:
                    if (event.data != null && event.data instanceof String) {
                        // The new head URL is shown at once, then copied into the current user,
                        // saved and set back so that later binds also show it.
                        Glide.with(this).load(event.data.toString()).error(R.drawable.ic_default_head).crossFade().into(ivHead);
                        UserModel userModel = UserManager.getInstance().getUserModelClone();
                        if (userModel != null) {
                            userModel.setUrlHead(event.data.toString());
                            userModel.save();
                            UserManager.getInstance().setUserModel(userModel);
                        }
                    } else {
                        // A success that carries no string URL is reported to the user as a failed
                        // save.
                        showToast("保存失败");
                        return;
                    }
                    break;
                case UPLOAD_FILE_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    protected void onClickTitleLeft(View v) {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MENU, v, true));
    }

    @Override
    protected void onClickTitleRight(View v) {
        RouteManager.getInstance().toSetting(getActivity(), 101);
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        if (event.isLogin) {
            bindData(UserManager.getInstance().getUserModel());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHead:
                showPopWindowPhoto();
                break;
            // The popup's cancel text and its backdrop view both only close the popup.
            case R.id.tvCancel:
            case R.id.viewCancel:
                if (pwPhoto != null && pwPhoto.isShowing()) {
                    pwPhoto.dismiss();
                }
                break;
            case R.id.layExperience:
                RouteManager.getInstance().toMyExperience(getActivity());
                break;
            case R.id.layTrial:
                RouteManager.getInstance().toMyTrial(getActivity());
                break;
            case R.id.layFollow:
                RouteManager.getInstance().toMyFollow(getActivity());
                break;
            case R.id.layFans:
                RouteManager.getInstance().toMyFans(getActivity());
                break;
            case R.id.layTrial2:
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.TRIAL, v, null));
                break;
            case R.id.layExperience2:
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.EXPERIENCE, v, null));
                break;
            case R.id.layMaster2:
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MASTER, v, null));
                break;
            case R.id.layActivity:
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.ACTIVITY, v, null));
                break;
            case R.id.layMy:
                EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MY, v, null));
                break;
            case R.id.trMessage:
                RouteManager.getInstance().toMessage(getActivity());
                break;
            // The picker is launched first and the popup is closed after it; the picked image
            // comes back through onActivityResult.
            case R.id.tvNative:
                photos();
                if (pwPhoto != null && pwPhoto.isShowing()) {
                    pwPhoto.dismiss();
                }
                break;
            case R.id.tvCamera:
                camera();
                if (pwPhoto != null && pwPhoto.isShowing()) {
                    pwPhoto.dismiss();
                }
                break;
        }
    }

    private void showPopWindowPhoto() {
        if (pwPhoto == null) {
            // A throwaway FrameLayout is passed as the parent only so the root's layout params are
            // resolved; the view is not attached to it.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_select_photo, new FrameLayout(getActivity()), false);
            view.findViewById(R.id.viewCancel).setOnClickListener(this);
            view.findViewById(R.id.tvNative).setOnClickListener(this);
            view.findViewById(R.id.tvCamera).setOnClickListener(this);
            view.findViewById(R.id.tvCancel).setOnClickListener(this);
            // Matching the parent in both directions, the popup covers the screen and is placed at
            // 0,0 over this fragment's root view.
            pwPhoto = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pwPhoto.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        // The isShowing check keeps a repeated avatar tap from showing the same window a second
        // time.
        if (!pwPhoto.isShowing()) {
            pwPhoto.showAtLocation(getView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void camera() {
        try {
            // Each shot gets a fresh millisecond-stamped name in the external cache dir, and the
            // file is created empty first so the camera app can write into it through
            // EXTRA_OUTPUT.
            cameraImg = new File(getActivity().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            // If the name already exists or createNewFile returns false, nothing is launched and
            // no feedback is shown; an IOException is only logged.
            if (!cameraImg.exists()) {
                if (cameraImg.createNewFile()) {
                    log.i(cameraImg.getAbsolutePath());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImg));
                    // Request code 1 is matched in onActivityResult, which then crops cameraImg.
                    startActivityForResult(intent, 1);
                }
            }
        } catch (IOException e) {
            log.e(e);
        }
    }

    private void photos() {
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        // Request code 2 returns the chosen image's Uri as the data of the result Intent.
        startActivityForResult(getImage, 2);
    }

    private void startPhotoZoom(Uri uri, int size) {
        try {
            croppedImg = new File(getActivity().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            if (!croppedImg.exists()) {
                if (croppedImg.createNewFile()) {
                    log.i(croppedImg.getAbsolutePath());
                    // asSquare with withMaxSize(size, size) caps the output at size by size
                    // pixels, 200 by 200 as called from onActivityResult; the crop is started on
                    // the hosting activity, not on this fragment.
                    Crop.of(uri, Uri.fromFile(croppedImg)).asSquare().withMaxSize(size, size).start(getActivity());
                }
            }
        } catch (IOException e) {
            log.e(e);
        }
    }

    /**
     * Flow: 1 (camera) or 2 (gallery), then crop at 200 px, then Crop.REQUEST_CROP uploads
     * croppedImg. A Crop.RESULT_ERROR result is shown as a crop failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A null cameraImg means no shot file was prepared, and no crop is started.
                    if (cameraImg != null) {
                        startPhotoZoom(Uri.fromFile(cameraImg), 200);
                    }
                    break;
                case 2:
                    if (data != null) {
                        startPhotoZoom(data.getData(), 200);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    if (croppedImg != null) {
                        uploadImg(croppedImg);
                    }
                    break;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            showToast("图片裁剪失败");
        }
    }


    private void uploadImg(File file) {
        // The reply arrives as UPLOAD_FILE_SUCCESS or UPLOAD_FILE_FAILURE under this fragment's
        // tag, and either one closes the loading dialog started below.
        UploadFileEngine engine = new UploadFileEngine(getRequestTag(), UploadFileEngine.Type.IMAGE_USER);
        engine.setParams(file);
        engine.sendRequest();
        showLoading("正在保存...");
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the popup from staying on screen after the view it was shown over
        // is gone.
        if (pwPhoto != null && pwPhoto.isShowing()) {
            pwPhoto.dismiss();
        }
        super.onDestroyView();
    }
}
