/*
 * Profile editor that loads the current account into editable fields, lets the user take or pick a
 * new avatar, and saves through SaveUserMsgPresenter, which reports back through the
 * ISaveUserMsgView callbacks. A new avatar goes from the camera or gallery to the system crop
 * activity, then becomes the Bitmap in photo and is also written to testImg.png. With a new photo,
 * saving first fetches an upload token, sends the file with UploadManager, and saves the account
 * only after the upload succeeds. Without a photo, the account is saved at once.
 */
package com.evvivio.bus.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.MSPreferenceManager;
import com.evvivio.bus.R;
import com.evvivio.bus.UserAccount;
import com.evvivio.bus.usercenter.inteface.ISaveUserMsgView;
import com.evvivio.bus.usercenter.present.SaveUserMsgPresenter;
import com.evvivio.bus.utils.MobileUtils;
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.evvivio.bus.views.CircleImageView;
import com.evvivio.bus.views.PhotoChooseDialog;
import com.evvivio.bus.views.wheelview.StringPickerDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UserMsgAvt extends BaseActivity implements ISaveUserMsgView
{
	@ViewInject(R.id.iv_icon)
	CircleImageView iv_icon;
	@ViewInject(R.id.tv_name)
	EditText tv_name;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_phone)
	EditText tv_phone;
	/**
	 * Request codes for onActivityResult: camera capture, gallery pick and crop result.
	 */
	private static final int PHOTO_GRAPH = 1;
	private static final int PHOTO_ZOOM = 2;
	private static final int PHOTO_RESOULT = 3; // 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	// 保存图片BItmap
	private Bitmap photo;
	/**
	 * Compared with resultCode. It equals Activity.RESULT_CANCELED (0), so cancelled results are
	 * ignored.
	 */
	private static final int NONE = 0;

	SaveUserMsgPresenter saveUserMsgPresenter;
	/**
	 * Account object edited in place; after a successful save, onSaveUserMsgSucceed writes it to
	 * preferences.
	 */
	UserAccount userAcount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermsg);
		ViewUtils.inject(this);
		showTopLeftBtn(0, 0);
		showTopTitle(R.string.usermsg);
		showTopRightBtn(R.string.str_save, 0, new saveUser());

		saveUserMsgPresenter = new SaveUserMsgPresenter(this);

		userAcount = ContactApplication.getApplication().getUserAccount();
		tv_name.setText(userAcount.getName());
		// Gender 0 shows as the female label and any other value as male. Saving maps back the
		// same way: the female label becomes 0 and anything else becomes 1.
		tv_sex.setText(userAcount.getGender() == 0 ? "女" : "男");
		tv_phone.setText(userAcount.getPhoneNumber());
		XBitmapUtil.diaPlay(iv_icon, ContactApplication.basePhoto + userAcount.getHeadUrl(), null);
	}

	@OnClick(R.id.rl_icon)
	public void rl_icon(View v)
	{
		PhotoChooseDialog.show(this, new PhotoChooseDialog.PhotoClick()
		{

			@Override
			public void picture()
			{
				// The camera writes the full image to temp.jpg on external storage, and
				// onActivityResult reads it back from the same path for cropping.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTO_GRAPH);
			}

			@Override
			public void choosePicture()
			{
				// The gallery result carries the picked image's Uri in the Intent data, which goes
				// straight to cropping.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTO_ZOOM);
			}
		});
	}

	@OnClick(R.id.rl_name)
	public void rl_name(View v)
	{
		tv_name.setFocusable(true);

	}

	@OnClick(R.id.rl_sex)
	public void rl_sex(View v)
	{
		// Picking changes only the label; gender is read back from this text when saving.
		String[] datas = new String[] { "男", "女" };
		StringPickerDialog.show(this, new StringPickerDialog.StringPickerListener()
		{
			@Override
			public void getString(String data)
			{
				if (data != null)
				{
					tv_sex.setText(data);
				}
			}
		}, datas);
	}

	@OnClick(R.id.rl_phone)
	public void rl_phone(View v)
	{
		tv_phone.setFocusable(true);
	}

	public class saveUser implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			showLoadingDialog();
			// A cropped photo forces the upload path. Saving then continues in
			// onGetPhotoTokenSucceed once the token arrives, and the field values are read there.
			if (photo != null)
			{
				saveUserMsgPresenter.getPhotoToken(ContactApplication.getApplication().getUserAccount().getToken(), 400, 400);
			}
			else
			{
				userAcount.setName(tv_name.getText().toString().trim());
				userAcount.setGender((tv_sex.getText().toString().trim()).equals("女") ? 0 : 1);
				userAcount.setPhoneNumber(tv_phone.getText().toString().trim());
				// A failed check has already hidden the loading dialog.
				if (check(userAcount))
				{
					saveUserMsgPresenter.SaveUserMsg(userAcount);
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != NONE)
		{
			// The camera case comes before the null check because, with EXTRA_OUTPUT set, the
			// returned Intent can be null. The image is taken from temp.jpg instead.
			if (requestCode == PHOTO_GRAPH)
			{
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data == null)
				return;

			// 读取相册缩放图片
			if (requestCode == PHOTO_ZOOM)
			{
				startPhotoZoom(data.getData());
			}
			// 处理结果
			if (requestCode == PHOTO_RESOULT)
			{
				// The crop was requested with return-data, so the cropped Bitmap comes back in the
				// "data" extra. It becomes the pending photo and is written to testImg.png for the
				// later upload.
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					iv_icon.setImageBitmap(photo);
					bitmap2File(photo);
				}

			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{

		// Asks the system crop activity for a 1:1 crop scaled to 300 by 300 and returned inline as
		// a Bitmap. The result arrives under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_RESOULT);
	}

	public void uploadPhoto()
	{

	}

	/**
	 * Writes the Bitmap as a full-quality PNG to testImg.png under the external storage root, the
	 * path that onGetPhotoTokenSucceed uploads. Write errors are only printed.
	 */
	public void bitmap2File(Bitmap bmp)
	{
		File fImage = new File(getSDPath() + "/testImg.png");
		FileOutputStream fis = null;
		try
		{
			fImage.createNewFile();
			fis = new FileOutputStream(fImage);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fis);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取SD卡路径
	 */
	public String getSDPath()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}
		return sdDir.toString();
	}

	public byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onSaveUserMsgSucceed(int status)
	{
		// Only status 0 counts as success: the dialog is hidden and MSPreferenceManager stores the
		// edited account.
		if (status == 0)
		{
			hideLoadingDialog();
			ToastUtils.show(this, "保存成功");
			MSPreferenceManager.saveUserAccount(userAcount);
		}
	}

	@Override
	public void onSaveUserMsgFailure(int errCode, String errMsg)
	{
		ToastUtils.show(this, errMsg);
	}

	@Override
	public void onGetPhotoTokenSucceed(int status, String token, String key)
	{
		// bus.server, the setting that points the app at its server, also takes the upload there.
		String server = System.getProperty("bus.server");
		UploadManager uploadManager;
		if (server == null)
		{
			uploadManager = new UploadManager();
		}
		else
		{
			Uri uri = Uri.parse(server);
			uploadManager = new UploadManager(new Configuration.Builder()
					.zone(new Zone(uri.getHost(), uri.getHost(), uri.getHost()))
					.upPort(uri.getPort() > 0 ? uri.getPort() : 80).build());
		}
		// The upload sends the PNG that bitmap2File wrote after cropping, not the in-memory
		// Bitmap.
		if (photo != null)
		{
			File data = new File(getSDPath() + "/testImg.png");
			uploadManager.put(data, key, token, new UpCompletionHandler()
			{

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response)
				{
					LogUtils.e("key=" + key + "info=" + info + "response=" + response);
					// On success, the key the file was stored under becomes the account's head
					// URL, and the same check and save as the no-photo path follow.
					if (info.isOK())
					{
						if (userAcount == null)
							userAcount = new UserAccount();
						userAcount.setHeadUrl(key);
						userAcount.setName(tv_name.getText().toString().trim());
						userAcount.setGender((tv_sex.getText().toString().trim()).equals("女") ? 0 : 1);
						userAcount.setPhoneNumber(tv_phone.getText().toString().trim());
						if (check(userAcount))
						{
							saveUserMsgPresenter.SaveUserMsg(userAcount);
						}
					}
					else
					{
						ToastUtils.show(UserMsgAvt.this, "图片上传失败");
						hideLoadingDialog();
					}

				}
			}, null);

		}

	}

	@Override
	public void onGetPhotoTokenFailure(int errCode, String errMsg)
	{
		ToastUtils.show(this, errMsg);
	}

	/**
	 * Rules are checked in order: non-empty name, non-empty phone, then
	 * MobileUtils.isPhoneNumValid. The first failure shows a toast, hides the loading dialog and
	 * returns false.
	 */
	public boolean check(UserAccount userAcount)
	{
		boolean result = false;

		if (TextUtils.isEmpty(userAcount.getName()))
		{
			showToast("昵称不能为空");
			hideLoadingDialog();
			return result;
		}
		else if (TextUtils.isEmpty(userAcount.getPhoneNumber()))
		{
			showToast("电话号码不能为空");
			hideLoadingDialog();
			return result;
		}
		else if (!MobileUtils.isPhoneNumValid(userAcount.getPhoneNumber()))
		{
			showToast("电话号码格式不正确");
			hideLoadingDialog();
			return result;
		}
		result = true;
		return result;
	}
}
