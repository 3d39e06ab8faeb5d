/*
 * Edits the user's profile: avatar, nickname, birth date, sex, height and weight. loadUserInfo
 * copies stored AppArgs values into the row views. Each row's dialog or popup then updates only
 * the display and a pending field (nickname, birth, sex, height, weight, headBitmap). The one
 * exception is the nickname EditText, which writes AppArgs on every keystroke. An avatar comes
 * from the camera (request 1) or the album (request 2) and passes through the system crop activity
 * (request 3), whose output file becomes headBitmap. subit saves the pending fields, syncs a
 * connected device, uploads avatar and profile when online, and posts InfoChanged.
 */
package com.rennotec.hardsport.ui.mypage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jess.arms.utils.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductList.utils.TimeUtil;
import com.rennotec.hardsport.R;
import com.rennotec.hardsport.app.MyApplication;
import com.rennotec.hardsport.common.BaseActivity;
import com.rennotec.hardsport.entity.BaseObserver;
import com.rennotec.hardsport.eventbus.EletricUpdate;
import com.rennotec.hardsport.eventbus.InfoChanged;
import com.rennotec.hardsport.http.HttpImpl;
import com.rennotec.hardsport.ui.mypage.main.view.HeightSetDialog;
import com.rennotec.hardsport.ui.mypage.main.view.MySexPopupWindow;
import com.rennotec.hardsport.ui.mypage.main.view.SetLineItemView;
import com.rennotec.hardsport.ui.mypage.main.view.WeightSetDialog;
import com.rennotec.hardsport.ui.widget.view.CircleImageView;
import com.rennotec.hardsport.ui.widget.view.CustomProgressDialog;
import com.rennotec.hardsport.ui.widget.view.HeadSelectPopupWindow;
import com.rennotec.hardsport.ui.widget.view.TopTitleLableView;
import com.rennotec.hardsport.utils.AppArgs;
import com.rennotec.hardsport.utils.BitmapUtil;
import com.rennotec.hardsport.utils.Conversion;
import com.rennotec.hardsport.utils.CropUtils;
import com.rennotec.hardsport.utils.ImageUtil;
import com.rennotec.hardsport.utils.NetUtils;
import com.rennotec.hardsport.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.rxerrorhandler.handler.RetryWithDelay;

import org.greenrobot.eventbus.EventBus;

public class MyPersonalActivity extends BaseActivity {

    @BindView(R.id.rlLayout)
    RelativeLayout mView;
    /**
     * Built once in setupListeners; showBirthDialog sets its date from the stored birth string
     * before each show.
     */
    DatePickerDialog datePickerDialog;
    @BindView(R.id.txtUserName)
    EditText txtUserName;
    @BindView(R.id.head)
    CircleImageView head;
    /**
     * Set only by the nickname dialog; while empty, subit leaves the stored nickname alone.
     */
    String nickname = "";
    /**
     * String form of headBitmap made by Conversion in setHeadBitmap; subit stores it under
     * "headImage" when non-empty.
     */
    String headImageString = "";
    @BindView(R.id.ageItemView)
    SetLineItemView ageItemView;
    @BindView(R.id.sexItemView)
    SetLineItemView sexItemView;
    @BindView(R.id.subit)
    Button subit;
    AppArgs appArgs;

    @BindView(R.id.txtUserNameItemView)
    SetLineItemView txtUserNameItemView;
    /**
     * Stays null until a picked or cropped image is decoded; subit stores and uploads an avatar
     * only when this is non-null.
     */
    Bitmap headBitmap;
    @BindView(R.id.hightItemView)
    SetLineItemView hightItemView;
    @BindView(R.id.weightItemView)
    SetLineItemView weightItemView;
    /**
     * Pending height; null means unchanged, and subit saves heightType only together with a
     * non-empty height.
     */
    String height;
    String weight;
    String sex;
    /**
     * Pending birth date as zero-padded "yyyy-MM-dd", set by the date picker; null means
     * unchanged.
     */
    String birth;
    /**
     * Fixed crop destination in the public Pictures directory. Every crop writes here and request
     * 3 reads it back.
     */
    File photoFile;
    /**
     * Camera capture target. cropImage then points it at photoFile, so subit writes and uploads
     * the cropped image. It is saved in the instance state because the camera app may run while
     * this screen is recreated.
     */
    private File tempFile;
    private HeightSetDialog heightSetDialog;
    private WeightSetDialog weightSetDialog;
    /**
     * Unit picked in the dialogs: 0 means inch or pound, 1 means cm or kg.
     */
    private int heightType;
    private int weightType;
    private MySexPopupWindow sexPopupWindow;
    private HeadSelectPopupWindow headSelectPopupWindow;
    /**
     * Records the avatar source: 1 for camera, 2 for album.
     */
    private int pickSource = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        ButterKnife.bind(this);
        appArgs = AppArgs.getInstance(getApplicationContext());
        // Runtime permissions exist only from API 23. Storage and camera are requested up front,
        // and the camera permission is checked again when "take photo" is tapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new RxPermissions(this)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe(permission -> {
                        onPermissionResult(permission);
                    });
        }

        // Must run before setupListeners: the cursor is placed at the end of the loaded nickname,
        // and the TextWatcher is attached only after setText so loading does not write the
        // nickname back.
        loadUserInfo();
        setupListeners();


        photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PHOTO_FILE_NAME.jpg");
        // Restores the capture file so a camera result that arrives after recreation still finds
        // tempFile.
        if (savedInstanceState != null) tempFile = (File) savedInstanceState.getSerializable("tempFile");
    }

    private void loadUserInfo() {
        // The stored avatar is either an http URL, loaded through BitmapUtil with the male image
        // as placeholder and error image, or a string that Conversion turns back into a bitmap.
        // Without one, the default image follows the stored sex.
        String loginHeadImage = AppArgs.getInstance(getApplicationContext()).getString("headimage");
        String localSex = AppArgs.getInstance(getApplicationContext()).getString("sex", "男");
        sex = localSex;
        if (loginHeadImage != null) {
            if (loginHeadImage.startsWith("http")) {
                BitmapUtil.loadBitmap(this.getApplicationContext(), loginHeadImage, R.mipmap.head_male, R.mipmap.head_male, head);
            } else {
                Bitmap bitmap = Conversion.convertStringToBitmap(loginHeadImage);
                head.setImageBitmap(bitmap);
            }
        }
        else {
            if (localSex.equals("男")) {
                head.setImageResource(R.mipmap.head_male);
            } else
                head.setImageResource(R.mipmap.head_female);
        }

        //设置昵称
        txtUserNameItemView.setValue(appArgs.getString("nickname", "visitor"));
        txtUserName.setText(appArgs.getString("nickname", "visitor"));

        //设置年龄
        int birthYear = Integer.valueOf(appArgs.getString("birth", "1995-02-01").split("-")[0]);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int age = year - birthYear;
        ageItemView.setValue(age + getString(R.string.age_unit));


        //设置身高
        int heightType = appArgs.getInt("heightType", 1);
        if (heightType == 0) {
            hightItemView.setValue(appArgs.getString("height") + getString(R.string.inch));
        } else {
            hightItemView.setValue(appArgs.getString("height", "170") + getString(R.string.cm));
        }

        //设置体重
        int weightType = appArgs.getInt("weightType", 1);

        // The default value depends on the unit: 120 in pounds (type 0) or 60 in kg.
        if (weightType == 0) {
            weightItemView.setValue(appArgs.getString("weight", "120") + getString(R.string.pound));
        } else {
            weightItemView.setValue(appArgs.getString("weight", "60") + getString(R.string.kg));
        }

        //设置性别
        if (sex.equals("男")) {
            sexItemView.setValue(getString(R.string.male));
        } else {
            sexItemView.setValue(getString(R.string.female));
        }

    }

    private void setupListeners() {

        txtUserNameItemView.setOnItemClick(() -> {
            onNicknameItemClick();
        });

        // Saves the nickname to AppArgs as it is typed, independent of the submit button and of
        // the nickname dialog's pending value.
        txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                appArgs.setString("nickname", txtUserName.getText().toString());
            }
        });
        txtUserName.setSelection(txtUserName.getText().length());
        ageItemView.setOnItemClick(new SetLineItemView.OnClickItemListener() {
            @Override
            public void onClick() {
                showBirthDialog();
            }
        });

        sexItemView.setOnItemClick(new SetLineItemView.OnClickItemListener() {
            @Override
            public void onClick() {
                // The sex popup shares popupClickListener with the avatar popup; the clicked view
                // id decides which case runs.
                sexPopupWindow = new MySexPopupWindow(MyPersonalActivity.this, popupClickListener);
                sexPopupWindow.show();
            }
        });

        topTitleView.setOnBackListener(new TopTitleLableView.OnBackListener() {
            @Override
            public void onClick() {
                // Back posts InfoChanged and closes without running subit. Pending picks are
                // dropped, but a typed nickname has already been saved by the TextWatcher.
                EventBus.getDefault().post(new InfoChanged());
                finish();
            }
        });


        hightItemView.setOnItemClick(new SetLineItemView.OnClickItemListener() {
            @Override
            public void onClick() {
                showHeightDialog();
            }
        });

        weightItemView.setOnItemClick(new SetLineItemView.OnClickItemListener() {
            @Override
            public void onClick() {
                showWeightDialog();
            }
        });

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);


        // The initial date given here is replaced by showBirthDialog's updateDate before every
        // show.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // 更新年龄显示，生日的月和日小于10加0
                ageItemView.setValue(getAgeFromBirth(year + "-" + (month + 1) + "-" + dayOfMonth) + getString(R.string.age_unit));
                // DatePicker months are 0-based, so 1 is added and both parts are padded. Month
                // index 2 becomes "03" and day 5 becomes "05".
                birth = year + "-" + TimeUtil.padTwoDigits(""+(month + 1)) + "-" + TimeUtil.padTwoDigits(dayOfMonth + "");
            }
        }, year, month, day);

        //设置最大日期
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        // Moves initial focus onto the avatar, away from the nickname EditText.
        head.setFocusable(true);
        head.setFocusableInTouchMode(true);
        head.requestFocus();
    }

    private void onNicknameItemClick() {
        showNicknameDialog();
    }

    /**
     * Input with emoji is refused with a toast, and the emoji check runs on the untrimmed text. A
     * trimmed name under 2 characters is ignored. A name over 14 characters keeps its first 14, so
     * a 20-character name loses 6. In every case the AlertDialog button still closes the dialog.
     */
    public void showNicknameDialog() {

        /*建立EditText组件，并设置显示实例*/
        final EditText editText = new EditText(this);
        editText.setHint(getString(R.string.inputName));

        /*设置提示的标题，内容和相应的按钮执行的对话框*/
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.inputNickname))
                .setView(editText)
                .setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                    String resultName = editText.getText().toString().trim();

                    if (Utils.containsEmoji(editText.getText().toString())) {
                        Utils.showToast(getApplicationContext(), getString(R.string.inputError));
                        return;
                    }
                    if (resultName.length() < 2) {
                        return;
                    }

                    if (resultName.length() > 14) {
                        resultName = resultName.substring(0, 14);
                    }
                    txtUserNameItemView.setValue(resultName);
                    nickname = resultName;
                    dialog.dismiss();
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    private void showHeightDialog() {
        // unitType 0 shows inches, anything else cm; heightType records the same choice for subit.
        // An EletricUpdate event is posted on every pick.
        heightSetDialog = new HeightSetDialog(this, 0, new HeightSetDialog.OnSelectItemValue() {
            @Override
            public void onSelectValue(String value, int unitType) {
                if (unitType == 0) {
                    hightItemView.setValue(value + getString(R.string.inch));
                    heightType = 0;
                } else {
                    hightItemView.setValue(value + getString(R.string.cm));
                    heightType = 1;
                }
                height = value;
                EventBus.getDefault().post(new EletricUpdate());
            }
        });
        heightSetDialog.show();
    }

    private void showWeightDialog() {
        // Same pattern as the height dialog, with pounds for unitType 0 and kg otherwise; no event
        // is posted.
        weightSetDialog = new WeightSetDialog(this, 0, new WeightSetDialog.OnSelectItemValue() {
            @Override
            public void onSelectValue(String value, int unitType) {
                if (unitType == 0) {
                    weightItemView.setValue(value + getString(R.string.pound));
                    weightType = 0;
                } else {
                    weightItemView.setValue(value + getString(R.string.kg));
                    weightType = 1;
                }
                weight = value;

            }
        });
        weightSetDialog.show();
    }

    @OnClick(R.id.head)
    public void headClick() {
        showHeadSelectPopup();
    }

    private void showHeadSelectPopup() {
        headSelectPopupWindow = new HeadSelectPopupWindow(this, popupClickListener);
        headSelectPopupWindow.show();
    }

    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The two sex cases dismiss sexPopupWindow and store the same marker strings that
            // loadUserInfo compares against.
            switch (view.getId()) {
                case R.id.sex_man:
                    sexItemView.setValue(getString(R.string.male));
                    sexPopupWindow.dismiss();
                    sex = "男";
                    break;
                case R.id.sex_woman:
                    sexItemView.setValue(getString(R.string.female));
                    sex = "女";
                    sexPopupWindow.dismiss();
                    break;
                case R.id.takephoto:
                    //权限判断
                    if (Utils.lacksPermissions(getApplicationContext(), Manifest.permission.CAMERA)) {
                        Utils.showToast(getApplicationContext(), getString(R.string.cameraNoAuthor));
                    } else {
                        pickSource = 1;
                        openCamera();
                    }


                    break;
                case R.id.selectfromAlbum:
                    pickSource = 2;
                    openAlbum();
                    break;
            }
        }

    };

    private void showBirthDialog() {
        // Reads the saved birth rather than the pending field, and turns the 1-based month into
        // DatePicker's 0-based index, so "02" becomes 1.
        String birth = appArgs.getString("birth", "1995-02-01");
        int year, month, day;
        year = Integer.valueOf(birth.split("-")[0]);
        month = Integer.valueOf(birth.split("-")[1]) - 1;
        day = Integer.valueOf(birth.split("-")[2]);
        datePickerDialog.updateDate(year, month, day);
        datePickerDialog.show();

    }

    /**
     * Returns the current calendar year minus the year part of a "y-M-d" string. Only the year
     * counts, so any date in the same year gives the same age.
     */
    String getAgeFromBirth(String birth) {

        int birthYear = Integer.valueOf(birth.split("-")[0]);

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int age = year - birthYear;

        return "" + age;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Local storage is written first, so the device sync and the upload below read the new values
     * from AppArgs.
     */
    @OnClick(R.id.subit)
    public void subit() {
        appArgs.setString("sex", sex);
        if (headBitmap != null) {
            appArgs.setString("headimage", Conversion.convertIconToString(headBitmap));
        }
        if (!TextUtils.isEmpty(birth)) {
            appArgs.setString("birth", birth);
        }

        if (!TextUtils.isEmpty(nickname)) {
            appArgs.setNickname(nickname);
        }
        if (!TextUtils.isEmpty(headImageString)) {
            appArgs.setString("headImage", headImageString);
        }
        if (!TextUtils.isEmpty(height)) {
            appArgs.setString("height", height);
            appArgs.setInt("heightType", heightType);
        }
        if (!TextUtils.isEmpty(weight)) {
            appArgs.setString("weight", weight);
            appArgs.setInt("weightType", weightType);
        }

        // The device is updated only while it is connected and not syncing. The flag passed is
        // true when AppArgs is not set to inches.
        if (MyApplication.deviceConnected && !MyApplication.syncing) {
            HardSdk.getInstance().updateUserInfo(!appArgs.getIsInch());
        }

        if (NetUtils.isConnected(getApplicationContext())) {
            //有网络状态 上传头像
            try {

                // The avatar is uploaded only for a logged-in account with a new bitmap. Below API
                // 30 the bitmap is first written back into tempFile as JPEG at quality 100.
                // Otherwise finish() is called, but the profile upload below still runs.
                if (!TextUtils.isEmpty(MyApplication.userAccount) && (tempFile != null && headBitmap != null)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                            headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将bitmap写入到本地文件
                            bos.flush();
                        }
                    }
                    HttpImpl.getInstance().uploadAvatar(appArgs.getToken(), tempFile);

                } else {
                    finish();
                }


            } catch (IOException e) {
                e.printStackTrace();
            }

            // The JSON is built from AppArgs after the writes above, so unchanged fields are sent
            // with their saved values.
            if (!TextUtils.isEmpty(appArgs.getUserid())) {
                Map<String, Object> dataMapA = new HashMap<>();
                dataMapA.put("birth", appArgs.getString("birth", "1995-02-01"));
                dataMapA.put("nickname", appArgs.getNickname());
                dataMapA.put("dailyGoals", appArgs.getStepGoal());
                dataMapA.put("height", appArgs.getString("height") + "");
                dataMapA.put("heightOfUnit", appArgs.getInt("heightType") + "");
                dataMapA.put("sex", appArgs.getString("sex"));
                dataMapA.put("token", appArgs.getToken());
                dataMapA.put("weight", appArgs.getString("weight") + "");
                dataMapA.put("weightOfUnit", appArgs.getInt("weightType") + "");
                dataMapA.put("latitude", appArgs.getLatitude());
                dataMapA.put("longitude", appArgs.getLongitude());
                dataMapA.put("address", appArgs.getAddress());
                Gson gsons = new Gson();
                String jsons = gsons.toJson(dataMapA);
                // The first subscribeOn puts the request on the io scheduler. The later
                // subscribeOn(main) makes doOnSubscribe, and so the progress dialog, run on the
                // main thread. doFinally hides the dialog and closes the screen after both success
                // and error.
                HttpImpl.getInstance().updateUserInfo(jsons).subscribeOn(Schedulers.io()).retryWhen(new RetryWithDelay(1, 2)).doOnSubscribe(disposable -> {
                    LogUtils.debugInfo(" 修改个人 信息 doOnSubscribe");
                    CustomProgressDialog.show(this);
                }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
                    LogUtils.debugInfo(" 修改个人 信息完成 doFinally");
                    CustomProgressDialog.dissmiss();
                    finish();
                }).subscribe(new BaseObserver<Object>(getApplicationContext()) {


                    @Override
                    protected void onHandleSuccess(Object o) {
                        LogUtils.debugInfo(" 修改个人onHandleSuccess");

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.debugInfo(" 修改个人 信息完成 onError");
                        // Marks the profile as not uploaded when the request fails after its
                        // retry.
                        appArgs.setUploadInfoSuccess(false);
                    }
                });
            }

        } else {
            // Offline, the profile is only saved locally and is flagged as not uploaded.
            appArgs.setUploadInfoSuccess(false);
        }

        // InfoChanged is posted right away, before any network request finishes.
        EventBus.getDefault().post(new InfoChanged());


    }

    private void setHeadBitmap(Object data) {
        // Null input, such as an album result without a thumbnail, leaves the current avatar in
        // place; any other value must be a Bitmap.
        if (data == null) {
            return;
        }
        headBitmap = (Bitmap) data;
        head.setImageBitmap(headBitmap);
        headImageString = Conversion.convertIconToString(headBitmap);
    }

    public void openAlbum() {
        // ACTION_OPEN_DOCUMENT lets the user pick an openable image; request code 2 routes the
        // result to the album branch.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    public void openCamera() {
        // Each capture gets a new time-named file in the app's external files directory; the
        // camera app writes the full image there through the shared URI.
        tempFile = new File(getExternalFilesDir(""), createImageFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CropUtils.getUriForFile(getApplicationContext(), tempFile));
        startActivityForResult(intent, 1);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar popup is dismissed for every result, including cancels and crop results.
        if (headSelectPopupWindow != null) headSelectPopupWindow.dismiss();

        // 相册选择
        if (data != null && !"".equals(data) && requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                if (uri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cropImage(uri);
                    } else {
                        cropImage(Uri.fromFile(new File(ImageUtil.getPath(getApplicationContext(), uri))));
                    }

                } else {
                    setHeadBitmap(data.getExtras().get("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 拍照
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cropImage(getFileUri(getApplicationContext(), tempFile));
            } else {
                cropImage(Uri.fromFile(tempFile));
            }
        }

        // 裁剪完成
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            //设置头像
            Uri outputUri = getFileUri(getApplicationContext(), photoFile);
            try (InputStream in = getContentResolver().openInputStream(outputUri)) {
                setHeadBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws NullPointerException for a null context or file. From API 24 it returns a
     * FileProvider URI under the fixed authority, otherwise a plain file URI.
     */
    private Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.rennotec.fireboltt.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void cropImage(Uri uri) {
        //截取图片
        Uri outputUri = null;
        // The standard camera crop action, sent as request 3. It asks for a square 1:1 crop scaled
        // to 250×250, saved as JPEG into photoFile.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The Pictures directory may not exist yet, and the cropper cannot write its output
        // without it.
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read and write grants let the cropper open a content source URI and write the
            // output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outputUri = Uri.fromFile(photoFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            outputUri = Uri.fromFile(photoFile);
            String url = null;
            // From KitKat up to API 23 the picked URI is resolved to a real path and wrapped as a
            // file URI for the cropper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                url = ImageUtil.getPath(this, uri);
                intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // subit uploads tempFile, so pointing it at photoFile makes the cropped image the one
        // uploaded.
        tempFile = photoFile;
        startActivityForResult(intent, 3);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or cropper writes into tempFile while this screen may be recreated.
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static void onPermissionResult(Permission permission) throws Exception {
    }

    /**
     * Builds names like "IMG_yyyyMMdd_HHmmss.jpg" from the current time. Two captures in the same
     * second get the same name.
     */
    private String createImageFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String imageFileName = simpleDateFormat.format(date);
        return imageFileName + ".jpg";
    }
}
