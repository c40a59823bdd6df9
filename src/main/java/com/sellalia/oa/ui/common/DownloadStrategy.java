/*
 * Template for chunked downloads into the app folder on external storage. download calls
 * beforeDownload so the subclass can fill mName and mFileSize. It then checks that storage is
 * mounted, that space is sufficient and that the path stays inside the app folder, and asks before
 * replacing an existing file. doDownload loops on a background task, fetching each range with
 * onDownload and writing it through FileOperation; afterDownload reports the outcome by toast.
 * mContext is not set by this class, so it must be set before download is called.
 */
package com.sellalia.oa.ui.common;

import android.content.Context;
import android.os.Environment;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.bravetro.progresstask.SpinnerProgressTask;

import java.io.File;
import java.io.IOException;

/**
 * 下载策略抽象类
 */
public abstract class DownloadStrategy {

	protected String mName;
	protected int mFileSize;
	protected Context mContext;

	/**
	 * 下载之前的准备操作，要初始化两个字段，文件名称和文件大小
	 * 
	 * @param name
	 *            名称
	 * @param size
	 *            大小
	 */
	public abstract void beforeDownload(String name, int size);

	/**
	 * 实际下载操作
	 * 
	 * @param offset
	 *            起始位置
	 * @param lengthToRead
	 *            长度
	 * @return 返回的二进制数据
	 */
	public abstract byte[] onDownload(int offset, int lengthToRead);

	/**
	 * 下载
	 */
	public void download() {
		// Receives the fields' current values, so a subclass either uses them or sets its own name
		// and size.
		beforeDownload(mName, mFileSize);
		/** 判断是否已经插入SDCard */
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			MyToast.show(mContext, R.string.no_sdcard);
		}
		/** 空间不足 */
		else if (!FileOperation.judgeSpace(mFileSize)) {
			MyToast.show(mContext, R.string.sd_card_space_not_enough);
		} else {
			final File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ App.APP_DIR_NAME, mName);
			// A name such as "../x" resolves outside the app folder and is refused before anything
			// is written.
			if (!isInAppDir(file)) {
				MyToast.show(mContext, R.string.download_fail);
				return;
			}
			/** 文件如果存在，给出提示 */
			if (file.exists()) {
				// 是否替换文件提示对话框
				PromptOkCancel pocl = new PromptOkCancel(mContext) {

					@Override
					protected void onOk() {
						/** 删除文件 */
						file.delete();
						doDownload();
					}
				};
				// 设置对话框文字
				pocl.show(R.string.prompt, R.string.file_exists, R.string.replace,
						R.string.unreplace);
			}
			/** 开始下载附件 */
			else {
				doDownload();
			}
		}
	}

	public void doDownload() {
		// Checked again because doDownload is public and can be called without going through
		// download.
		if (!isInAppDir(new File(Environment.getExternalStorageDirectory() + "/"
				+ App.APP_DIR_NAME, mName))) {
			MyToast.show(mContext, R.string.download_fail);
			return;
		}
		/** 下载任务 */
		new SpinnerProgressTask<Void, Boolean>(mContext, R.string.downloading, R.string.wait) {

			@Override
			protected Boolean doInBackground(Void... params) {
				/** 记录当前读取到的地方 */
				int fileOffset = 0;
				int lengthToRead = 0;
				/** 文件对应的二进制数据 */
				byte[] fileContent = null;
				/** 一次读取0.5MB */
				int lengthOfRead = App.DEFAULT_FILE_SEGMENT_SIZE;
				int length = mFileSize;
				long time = 0L, timeAll = System.currentTimeMillis();
				boolean isSuccess = false;

				// Stops when the offset exactly equals the size. With a segment of 500 and a size
				// of 1200, it reads 500, 500, then 200. A size of 0 skips the loop and returns
				// false, since isSuccess starts false.
				while (fileOffset != length) {
					/** 用户手动取消下载 */
					if (isCancelled()) {
						// Cancellation removes the partial file before leaving the loop.
						FileOperation.deleteFile(mName);
						break;
					}
					/** 当最后不到一次长度时 */
					if (length - fileOffset < lengthOfRead) {
						lengthToRead = length - fileOffset;
					}
					/** 一次性读取长度 */
					else {
						lengthToRead = lengthOfRead;
					}

					time = System.currentTimeMillis();
					/** 读取一次区间内容 */
					fileContent = onDownload(fileOffset, lengthToRead);
					long downEndTime = System.currentTimeMillis();
					App.Logger.e("HTOA DEBUG TAG::download",
							"every download spent time:" + ((downEndTime - time) / 1000));
					fileOffset += lengthToRead;

					// A null chunk from onDownload ends the task with false.
					if (fileContent == null) {
						return false;
					}
					try {
						/** 生成文件 */
						isSuccess = FileOperation.genFile(fileContent, mName, lengthToRead);
						long genEndTime = System.currentTimeMillis();
						App.Logger.e("HTOA DEBUG TAG::download", "every gen time:" + ((genEndTime - downEndTime) / 1000));
					} catch (IOException e) {
						isSuccess = false;
					}
					// A chunk that failed to write leaves the file incomplete.
					if (!isSuccess) {
						return false;
					}
				}

				/** 统计总耗时 */
				long endTime = System.currentTimeMillis();
				App.Logger.e("HTOA DEBUG TAG:total spent time", "time:" + ((endTime - timeAll) / 1000));

				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				afterDownload(result);
			}
		}.execute();
	}

	/**
	 * The trailing separator keeps a sibling folder whose name merely starts with the app folder's
	 * name from passing the prefix test; an IOException counts as outside.
	 */
	private static boolean isInAppDir(File file) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME);
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载之后文件操作
	 * 
	 * @param result
	 */
	protected void afterDownload(boolean result) {
		// Failure shows a generic toast; success shows the full saved path.
		if (!result) {
			MyToast.show(mContext, R.string.download_fail);
		} else {
			MyToast.show(
					mContext,
					mContext.getString(R.string.download_to_here)
							+ Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/"
							+ mName);
		}
	}

}
