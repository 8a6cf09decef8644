/*
 * Builds modal dialogs by showing an AlertDialog or Dialog, putting a fixed layout into its
 * window, filling its text views and reporting button taps through DialogListerer. Content and
 * labels come from a DialogBean or from plain strings and resources; the convenience overloads
 * fill in 确定 and 取消. A null field leaves the layout's own text. Every button handler calls the
 * listener when it is non-null, then cancels the dialog. Touches outside the dialog do not close
 * it.
 */
package com.evvivio.bus.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivio.bus.R;

public class DialogUtils {
	/**
	 * 无标题确认选择框
	 * @param dialogBean
	 */
	public static void choiceNoTitle(DialogBean dialogBean,final DialogListerer listerer){
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// AlertDialog installs its own content when first shown, so the custom layout must be set
		// after show() or it would be replaced. Views are then looked up in that window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_choice_notitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		// A null content or label leaves whatever text the layout itself defines.
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		if(dialogBean.getNegtiveBtn()!=null){
			tvCancel.setText(dialogBean.getNegtiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes even with no listener; cancel() runs after the callback, so
				// the callback sees the dialog still showing.
				if(listerer!=null){
					// Called with no arguments, so texts is an empty array here.
					listerer.ok();
				}
				dialog.cancel();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.cancel();
				}
				dialog.cancel();
			}
		});
	}
	/**
	 * 无标题确认框
	 * @param dialogBean
	 */
	public static void confirmNoTitle(DialogBean dialogBean,final DialogListerer listerer){
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// This layout is read for a confirm button only, so no handler here calls
		// listerer.cancel().
		window.setContentView(R.layout.dialog_confirm_notitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.ok();
				}
				dialog.cancel();
			}
		});
	}
	/**
	 * 无标题确认选择框
	 * @param content
	 */
	public static void choiceNoTitle(Context context,String content,final DialogListerer listerer){
		DialogBean dialogBean = new DialogBean(context);
		dialogBean.setContent(content);
		// Builds the same DialogBean the first choiceNoTitle overload takes, then repeats its
		// steps with fixed labels.
		dialogBean.setNegtiveBtn("取消");
		dialogBean.setPositiveBtn("确定");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_choice_notitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		if(dialogBean.getNegtiveBtn()!=null){
			tvCancel.setText(dialogBean.getNegtiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.ok();
				}
				dialog.cancel();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.cancel();
				}
				dialog.cancel();
			}
		});
	}
	/**
	 * 无标题确认框
	 * @param contentRes
	 */
	public static void confirmNoTitle(Context context,int contentRes,final DialogListerer listerer){
		DialogBean dialogBean = new DialogBean(context);
		dialogBean.setContent(context.getResources().getString(contentRes));
		// The negative label is stored but never read below, since only tv_ok is wired.
		dialogBean.setNegtiveBtn("取消");
		dialogBean.setPositiveBtn("确定");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm_notitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.ok();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * 确认框
	 * @param titleRes
	 * @param contentRes
	 */
	public static void confirm(Context context,int titleRes,int contentRes,final DialogListerer listerer){
		DialogBean dialogBean = new DialogBean(context);
		// Resource ids are turned into strings first, so an unknown id throws
		// Resources.NotFoundException before any dialog appears.
		dialogBean.setTitle(context.getResources().getString(titleRes));
		dialogBean.setContent(context.getResources().getString(contentRes));
		dialogBean.setNegtiveBtn("取消");
		dialogBean.setPositiveBtn("确定");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The titled layout, the only variant here whose tv_title is filled.
		window.setContentView(R.layout.dialog_confirm);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getTitle()!=null){
			tvTitle.setText(dialogBean.getTitle());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.ok();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * 无标题确认框
	 * @param content
	 */
	public static void confirmNoTitle(Context context,String content,final DialogListerer listerer){
		DialogBean dialogBean = new DialogBean(context);
		dialogBean.setContent(content);
		dialogBean.setNegtiveBtn("取消");
		dialogBean.setPositiveBtn("确定");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogBean.getContext());
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm_notitle);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		if(dialogBean.getContent()!=null){
			tvContent.setText(dialogBean.getContent());
		}
		if(dialogBean.getPositiveBtn()!=null){
			tvOk.setText(dialogBean.getPositiveBtn());
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.ok();
				}
				dialog.cancel();
			}
		});
	}
	/**
	 * 输入框确认
	 * @param context
	 * @param title 可选
	 * @param content 初始文本，可选
	 * @param listerer 回调
	 */
	public static void confirmWithText(Context context,String title,String content,final DialogListerer listerer) {
		final Dialog dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// A transparent background (colour 0) is set before show, so only the layout's own drawing
		// is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_text_confirm);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
		TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		final EditText etText = (EditText) window.findViewById(R.id.et_text);
		if(title!=null){
			tvTitle.setText(title);
		}else{
			// With no title the view is set to GONE rather than blanked, so it takes no space.
			tvTitle.setVisibility(View.GONE);
		}
		if(content!=null){
			etText.setText(content);
		}
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					// The text is trimmed and passed as the single vararg, so implementations read
					// texts[0]. An empty field gives an empty string, not null. The field is read
					// only when a listener exists.
					String text = etText.getEditableText().toString().trim();
					listerer.ok(text);
				}
				dialog.cancel();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listerer!=null){
					listerer.cancel();
				}
				dialog.cancel();
			}
		});
	}

	/**
	 * Callback for every dialog here. ok gets the entered text only from confirmWithText and an
	 * empty array elsewhere. cancel fires only from a cancel button tap, not when the dialog is
	 * closed some other way.
	 */
	public interface DialogListerer{
		void ok(String...texts);
		void cancel();
	}
	
	
}
