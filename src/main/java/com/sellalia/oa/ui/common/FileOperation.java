/*
 * Downloads documents and attachments into the app folder on external storage and opens them, or
 * shows them online as an HTML page. The download entry points check that storage is mounted, that
 * free space exceeds the file size and that the target path stays inside the app folder. They ask
 * before replacing an existing file, then run a background task that fetches the file in segments
 * and appends each segment to disk. The check methods ask the service whether a file may be viewed
 * online and store the answer in the shared canCheck flag. In onPostExecute that flag decides
 * whether to open the HTML viewer or offer a download instead.
 */
package com.sellalia.oa.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.sellalia.oa.App;
import com.sellalia.oa.R;
import com.sellalia.oa.dao.hiMsgManagerWs;
import com.sellalia.oa.dao.hiOasp05ManagerWs;
import com.sellalia.oa.model.AttachFile;
import com.sellalia.oa.model.Doc;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.util.Util;
import com.bravetro.progresstask.SpinnerProgressTask;
import com.bravetro.utils.Base64;
import com.bravetro.utils.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 基本文件相关操作
 * 
 */

public class FileOperation {
	/**
	 * RESULT_EXCEPTION is what the check tasks return when the attachment check yields null, and
	 * onPostExecute treats it as a read failure.
	 */
	public final static String RESULT_SUCCESS = "SUCCESS";
	public final static String RESULT_FAILURE = "FAILURE";
	public final static String RESULT_EXCEPTION = "EXCEPTION";

	/**
	 * Each check task writes this in doInBackground and reads it in onPostExecute; because it is
	 * static, all check tasks share one value. True opens the online view, and false leads to the
	 * download prompt.
	 */
	private static boolean canCheck = true;

	/**
	 * 文档下载，本地已存在同名文件时提示是否替换
	 */
	public static void download(final Context context, final Doc doc) {

		/* 首先判断外存是否可用 */
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyToast.show(context, R.string.no_sdcard);
		} else {
			/* 外存存在加下来判断是否有足够的存储空间来存储文件 */
			if (!judgeSpace(doc.getExactSize())) {
				MyToast.show(context, R.string.sd_card_space_not_enough);
			} else {
				/* 存在空间后判断文件是否下载过 */
				final File localFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ App.APP_DIR_NAME, doc.getName());
				// The path check runs first, so a name that resolves outside the app folder is
				// rejected before any delete or write. An existing file is deleted only after the
				// user confirms, because genFile appends and would otherwise add to the old
				// content.
				if (!isInAppDir(localFile)) {
					MyToast.show(context, R.string.download_fail);
				} else if (localFile.exists()) {
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							localFile.delete();
							FileOperation.doDownload(context, doc);
						}
					}.show(R.string.prompt, R.string.file_exists,
							R.string.replace, R.string.unreplace);
				} else {
					doDownload(context, doc);
				}
			}
		}

	}

	/**
	 * 文档分块下载，每块 524288 byte
	 * 
	 * @param context
	 * @param doc
	 */
	public static void doDownload(Context context, final Doc doc) {
		App.Logger.e("HTOA DEBUG TAG:download", "default segment size:"
				+ App.DEFAULT_FILE_SEGMENT_SIZE);

		new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading,
				R.string.wait) {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The size is cast to int, so offsets and segment sizes are ints. If len is 0 the
				// loop never runs and status stays false, so an empty document is reported as a
				// failure.
				int len = (int) doc.getExactSize();
				int offset = 0;// 偏移量
				int segmentSize = App.DEFAULT_FILE_SEGMENT_SIZE;
				byte[] buff = null;
				boolean status = false;

				long starTime = 0;
				long endTime = 0;

				long downStartTime = 0;
				long downEndTime = 0;

				long genEndTime = 0;

				starTime = System.currentTimeMillis();
				// Each pass fetches the bytes from offset to offset+segmentSize. With a segment
				// size of 524288, a 1,200,000-byte file is read at offsets 0, 524288 and 1048576,
				// and the last request is trimmed to 151424 bytes so that offset lands exactly on
				// len.
				while (offset != len) {
					if (!isCancelled()) {
						/*
						 * 判断一下剩余的数据是否够一次的下载量，若不够，那么就读剩余所有的
						 */
						if ((len - offset) < segmentSize) {
							segmentSize = len - offset;
						}

						downStartTime = System.currentTimeMillis();
						buff = hiOasp05ManagerWs.downLoad(doc.getId(),
								offset, segmentSize);
						downEndTime = System.currentTimeMillis();
						// Times are milliseconds divided by 1000 in long arithmetic, so the log
						// shows whole seconds, rounded down.
						App.Logger
								.e("HTOA DEBUG TAG::download",
										"every download spent time:"
												+ (downEndTime - downStartTime)
												/ 1000);
						// offset advances before the null check, but on null the task returns
						// false at once, so the advanced value is never used.
						offset = offset + segmentSize;

						if (buff == null) {
							return false;
						} else {// 数据传输正常
							try {
								// Writes exactly segmentSize bytes from buff, so the returned
								// buffer must hold at least that many. Chunks are appended in the
								// order they arrive.
								status = genFile(buff, doc.getName(),
										segmentSize);
								genEndTime = System.currentTimeMillis();
								App.Logger
										.e("HTOA DEBUG TAG::download",
												"every gen time:"
														+ (genEndTime - downEndTime)
														/ 1000);
							} catch (IOException e) {
								status = false;
							}
							// A chunk that failed to write leaves the file incomplete.
							if (!status) {
								return false;
							}
						}
					} else {
						// 若任务被取消了
						deleteFile(doc.getName());
						// On cancel the partial file is deleted and the loop ends. The value
						// returned is then the status of the last chunk written, or false if no
						// chunk was written.
						break;
					}
				}
				endTime = System.currentTimeMillis();
				App.Logger.e("HTOA DEBUG TAG:total spent time", "time:"
						+ (endTime - starTime) / 1000);
				// A failed chunk returned false above, so this is true only when every chunk was
				// written.
				return status;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					MyToast.show(context, R.string.download_fail);
				} else {
					// This is the same folder-plus-name path that genFile wrote to, passed on so
					// the user can open it.
					onPostDownload(context, Environment
							.getExternalStorageDirectory()
							+ "/"
							+ App.APP_DIR_NAME + "/" + doc.getName());
				}
			}
		}.execute();
	}

	/**
	 * 文档下载完毕之后的处理
	 * 
	 * @param path
	 */
	protected static void onPostDownload(final Context context, final String path) {
		// Asks whether to open the file now; only on OK is the path handed to Util.openFile
		// through checkAfterDownload.
		new PromptOkCancel(context) {
			@Override
			protected void onOk() {
				checkAfterDownload(path, context);
			}
		}.show(R.string.prompt, String.format(context
				.getString(R.string.message_is_check), path));
	}

	/**
	 * 数据BASE64解码
	 * 
	 * @param content
	 * @return
	 */
	protected static byte[] decode(String content) {
		// Returns null both for null input and when Base64 decoding throws IOException, so callers
		// cannot tell the two cases apart.
		byte[] buf = null;
		try {
			if (content != null) {
				buf = Base64.decode(content);
			}
		} catch (IOException e) {
			buf = null;
		}
		return buf;
	}

	/**
	 * 创建文档文件
	 * 
	 * @param buf
	 * @param name
	 * @return
	 * @throws IOException
	 */
	public static boolean genFile(byte[] buf, String name, int len)
			throws IOException {
		boolean ret = false;
		if (buf != null) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/" + App.APP_DIR_NAME, name);
			// The directory test is repeated here because genFile is public and can be called with
			// any name.
			if (!isInAppDir(file)) {
				return false;
			}
			FileOutputStream fos = null;
			App.Logger.e("HTOA DEBUG TAG:genFile", "file:"
					+ file.toString());
			try {
				/* 将第二个参数设置为true这样就可以实现追加写操作 */
				fos = new FileOutputStream(file, true);
				// Append mode adds each chunk after the previous one, and only len bytes of buf
				// are written, so buf may be larger than the chunk. A file that cannot be opened
				// gives false; other write errors propagate as IOException after the stream is
				// closed.
				fos.write(buf, 0, len);
				ret = true;
			} catch (FileNotFoundException e) {
				ret = false;
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 附件检阅
	 * 
	 * @param context
	 * @param file
	 * @param fileFrom
	 */
	public static void check(final Context context, final AttachFile file,
			final int fileFrom) {
		new SpinnerProgressTask<Void, String>(context, R.string.requesting,
				R.string.wait) {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				String fileName = file.getFileName();
				// A null answer becomes RESULT_EXCEPTION and skips the second call. For any other
				// answer the content URL is fetched, whether or not online viewing is allowed.
				result = hiMsgManagerWs.checkAttachment(fileName);
				if (result == null) {
					result = RESULT_EXCEPTION;
				} else {
					// An answer of "2" sends the user to the download prompt; any other non-null
					// answer allows the online view.
					if (result.equals("2")) {
						canCheck = false;
					} else {
						canCheck = true;
					}
					result = hiMsgManagerWs.getHtmlContext(file.getJStr(),
							fileFrom);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null content URL also counts as a failure. canCheck was set by this task's
				// background step, but because it is static it holds whatever value the most
				// recent check task wrote.
				if ((result == null) || result.equals(RESULT_EXCEPTION)) {
					MyToast.show(context, R.string.file_read_failure);
				} else {
					if (canCheck) {
						doCheck(context, result);
					} else {
						FileOperation.check(file, context);
					}
				}
			}
		}.execute();
	}

	private static void doCheck(final Context context, final String contentUrl) {
		// HtmlBrowseAct loads the passed string as a URL in its WebView.
		Intent intent = new Intent(context, HtmlBrowseAct.class);
		intent.putExtra(HtmlBrowseAct.KEY_HTML_CONTENT_URL, contentUrl);
		context.startActivity(intent);
	}

	/**
	 * 呈阅下载
	 * 
	 * @param file
	 * @param context
	 */
	private static void check(final AttachFile file, final Context context) {
		// Runs the same storage and space checks as download(), then shows a confirm prompt. After
		// OK, download() repeats those checks and handles an existing file.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyToast.show(context, R.string.no_sdcard);
		} else {
			if (!judgeSpace(file.getExactSize())) {
				MyToast.show(context, R.string.sd_card_space_not_enough);
			} else {
				new PromptOkCancel(context) {

					@Override
					protected void onOk() {
						FileOperation.download(context, file);
					}

				}.show(R.string.prompt, R.string.message_check_tip);
			}
		}
	}

	/**
	 * This is the Doc counterpart of the method above, used when a document cannot be viewed
	 * online.
	 */
	private static void check(final Doc doc, final Context context) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyToast.show(context, R.string.no_sdcard);
		} else {
			if (!judgeSpace(doc.getExactSize())) {
				MyToast.show(context, R.string.sd_card_space_not_enough);
			} else {
				new PromptOkCancel(context) {

					@Override
					protected void onOk() {
						FileOperation.download(context, doc);
					}

				}.show(R.string.prompt, R.string.message_check_tip);
			}
		}
	}

	/**
	 * 针对文档检阅，先将文件下载到本地
	 * 
	 * @param url
	 * @return 保存路径，失败时为 null
	 */
	protected static String downloadBeforeCheck(String url) {
		String savePath = Environment.getExternalStorageDirectory() + "/"
				+ App.APP_DIR_NAME + url.substring(url.lastIndexOf("/"));
		App.Logger.e("HTOA DEBUG TAG:", savePath);
		if (!isInAppDir(new File(savePath))) {
			return null;
		}
		// Any exception from the HTTP download turns into a null return; a partly written file is
		// not removed here.
		try {
			HttpUtil.downloadFile(url, savePath);
		} catch (Exception e) {
			savePath = null;
		}
		return savePath;
	}

	protected static void checkAfterDownload(String path, Context context) {
		Util.openFile(path, context);
	}

	/**
	 * 检阅 文档detail 公共
	 * 
	 * @param context
	 * @param doc
	 * @param fileFrom
	 */
	public static void check(final Context context, final Doc doc,
			final int fileFrom) {
		new SpinnerProgressTask<Void, String>(context, R.string.requesting,
				R.string.wait) {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				String fileName = doc.getName();
				/*
				 * PPT 文档不在线检阅，直接下载查看
				 */
				if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
					// PowerPoint names skip the attachment check and go straight to the download
					// prompt. The suffix test is case-sensitive, so a name ending in "PPT" still
					// goes through the check.
					canCheck = false;
				} else {
					result = hiMsgManagerWs.checkAttachment(fileName);
					if (result == null) {
						return RESULT_EXCEPTION;
					} else {
						if (result.equals("2")) {
							canCheck = false;
						} else {
							canCheck = true;
						}
					}
				}
				// This call is also made for PowerPoint files, so their content URL is requested
				// even though it is not shown.
				result = hiMsgManagerWs.getHtmlContext(doc
						.getJSONStrForFile(), fileFrom);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if ((result == null) || result.equals(RESULT_EXCEPTION)) {
					MyToast.show(context, R.string.file_read_failure);
				} else {
					if (canCheck) {
						doCheck(context, result);
					} else {
						FileOperation.check(doc, context);
					}
				}
			}
		}.execute();
	}

	/**
	 * 转存
	 * 
	 * @param context
	 * @param fileForDump
	 */
	public static void dump(Context context, AttachFile fileForDump) {
		// The static mode is set before DocAct starts so that it is in place when that screen
		// runs. The attachment is passed as its JSON string.
		DocCategoryAct.MODE = DocCategoryAct.OpMode.MODE_DUMP;
		Intent intent = new Intent(context, DocAct.class);
		intent.putExtra(DocAct.KEY_FILE_FOR_DUMP, fileForDump.getJStr());
		context.startActivity(intent);
	}

	/**
	 * 下载
	 * 
	 * @param context
	 * @param file
	 */
	public static void download(final Context context, final AttachFile file) {
		// 判断 当前手机是否已存在sd卡
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyToast.show(context, R.string.no_sdcard);
		} else {
			if (!judgeSpace(file.getExactSize())) {
				MyToast.show(context, R.string.sd_card_space_not_enough);
			} else {
				// 本地是否已存在当前文件
				final File localFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/" + App.APP_DIR_NAME, file.getFileName());
				// Follows the same flow as the Doc version: reject paths outside the app folder,
				// and confirm before deleting an existing file, because the segmented writer
				// appends.
				if (!isInAppDir(localFile)) {
					MyToast.show(context, R.string.download_fail);
				} else if (localFile.exists()) {
					// 提示是否进行替换
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							localFile.delete();
							FileOperation.doDownload(context, file);
						}
					}.show(R.string.prompt, R.string.file_exists,
							R.string.replace, R.string.unreplace);
				} else {
					doDownload(context, file);
				}
			}
		}

	}

	/**
	 * 分块下载，每块 524288 byte
	 * 
	 * @param context
	 * @param file
	 */
	public static void doDownload(Context context, final AttachFile file) {

		App.Logger.e("HTOA DEBUG TAG:download", "default segment size:"
				+ App.DEFAULT_FILE_SEGMENT_SIZE);

		new SpinnerProgressTask<Void, Boolean>(context, R.string.downloading,
				R.string.wait) {
			@Override
			protected Boolean doInBackground(Void... params) {
				int len = (int) file.getExactSize();
				int offset = 0;// 偏移量
				int segmentSize = App.DEFAULT_FILE_SEGMENT_SIZE;
				byte[] buff = null;
				boolean status = false;

				long starTime = 0;
				long endTime = 0;

				long downStartTime = 0;
				long downEndTime = 0;

				long genEndTime = 0;

				starTime = System.currentTimeMillis();
				while (offset != len) {
					if (!isCancelled()) {
						/*
						 * 判断一下剩余的数据是否够一次的下载量，若不够，那么就读剩余所有的
						 */
						if ((len - offset) < segmentSize) {
							segmentSize = len - offset;
						}

						downStartTime = System.currentTimeMillis();
						// Mirrors the Doc downloader, except that each segment request identifies
						// the attachment by its JSON string rather than by an id.
						buff = hiMsgManagerWs.downLoad(file.getJStr(), offset,
								segmentSize);
						downEndTime = System.currentTimeMillis();
						App.Logger
								.e("HTOA DEBUG TAG::download",
										"every download spent time:"
												+ (downEndTime - downStartTime)
												/ 1000);
						offset = offset + segmentSize;

						if (buff == null) {
							return false;
						} else {// 数据传输正常
							try {
								status = genFile(buff, file.getFileName(),
										segmentSize);
								genEndTime = System.currentTimeMillis();
								App.Logger
										.e("HTOA DEBUG TAG::download",
												"every gen time:"
														+ (genEndTime - downEndTime)
														/ 1000);
							} catch (IOException e) {
								status = false;
							}
							// A chunk that failed to write leaves the file incomplete.
							if (!status) {
								return false;
							}
						}
					} else {
						// 若任务被取消了
						deleteFile(file.getFileName());
						break;
					}
				}
				endTime = System.currentTimeMillis();
				App.Logger.e("HTOA DEBUG TAG:total spent time", "time:"
						+ (endTime - starTime) / 1000);
				return status;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					MyToast.show(context, R.string.download_fail);
				} else {
					onPostDownload(context, Environment
							.getExternalStorageDirectory()
							+ "/"
							+ App.APP_DIR_NAME + "/" + file.getFileName());

				}

			}
		}.execute();
	}

	/**
	 * 删除文件系统中的文件
	 * 
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ App.APP_DIR_NAME, fileName);
		// Deletes only inside the app folder; a missing file is ignored.
		if (isInAppDir(file) && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 判断文件是否位于应用目录之内
	 * 
	 * @param file
	 * @return
	 */
	private static boolean isInAppDir(File file) {
		try {
			// Both paths are made canonical so that ".." and symlinks are resolved before
			// comparing. The trailing separator stops a sibling folder whose name merely starts
			// with the app folder's name from matching, and the folder itself does not match
			// either. If resolution throws, the answer is false.
			String dir = new File(Environment.getExternalStorageDirectory()
					+ "/" + App.APP_DIR_NAME).getCanonicalPath()
					+ File.separator;
			return file.getCanonicalPath().startsWith(dir);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 判断sd卡剩余空间是否足够
	 * 
	 * @return
	 */
	public static boolean judgeSpace(long bytesSize) {
		// The test is strictly less-than, so a file exactly the size of the free space is refused.
		return bytesSize < getAvailaleSize();
	}

	/**
	 * 获取SD卡的可用大小
	 * 
	 * @return
	 */
	private static long getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		// For example, 1000 free blocks of 4096 bytes gives 4,096,000 bytes. Both values are held
		// as long before multiplying, so large cards do not overflow an int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	public static void download(DownloadStrategy strategy) {
		strategy.download();
	}

	/**
	 * Wraps the item in the matching strategy. Unlike the prompt-driven overloads above, these
	 * take no Context.
	 */
	public static void download(AttachFile file) {
		DownloadStrategy strategy = new AttachDownloadStrategy(file);
		download(strategy);
	}

	public static void download(Doc doc) {
		DownloadStrategy strategy = new DocDownloadStrategy(doc);
		download(strategy);
	}

}
