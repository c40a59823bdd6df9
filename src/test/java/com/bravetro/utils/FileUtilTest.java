package com.bravetro.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.sellalia.oa.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Paths are joined part by part, a leading "/" in a part staying under the path. */
	@Test
	public void combinesPaths() {
		assertEquals("/data/a/b/c.txt", FileUtil.combine("/data", "a", "b/c.txt"));
		assertEquals("/data/a/b", FileUtil.combine(new File("/data"), "a", "/b"));
		assertEquals(new File("/data"), FileUtil.combineAsFile(new File("/data")));
	}

	/** Text saved to a file reads back with "\n" line ends; an empty file reads as null. */
	@Test
	public void savesAndReadsText() throws Exception {
		String path = new File(tmp.getRoot(), "note.txt").getPath();
		FileUtil.saveToFile(path, "first\r\n第二行\n");
		assertEquals("first\n第二行", FileUtil.readFileContentAsString(path));
		FileUtil.saveToFile(path, "");
		assertNull(FileUtil.readFileContentAsString(path));
	}

	/** A copy, from a file or a stream, has the same bytes and replaces what the target held. */
	@Test
	public void copiesFiles() throws Exception {
		byte[] data = new byte[3000];
		new Random(3).nextBytes(data);
		File source = tmp.newFile();
		Files.write(source.toPath(), data);
		File target = tmp.newFile();
		Files.write(target.toPath(), new byte[5000]);
		FileUtil.copyFile(source, target);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		File fromStream = new File(tmp.getRoot(), "stream.bin");
		FileUtil.copyFile(new ByteArrayInputStream(data), fromStream);
		assertArrayEquals(data, Files.readAllBytes(fromStream.toPath()));
	}

	private static String names(List<File> files) {
		return files.stream().map(File::getName).sorted().collect(Collectors.toList()).toString();
	}

	/** Files are listed by suffix (any case), down to the given depth of directories. */
	@Test
	public void listsFilesBySuffixAndDepth() throws Exception {
		File root = tmp.getRoot();
		for (String f : new String[] { "a.txt", "B.TXT", "c.log", "txt", "d.", "sub/e.txt", "sub/deep/f.txt",
				"dir.txt/g.log" }) {
			new File(root, f).getParentFile().mkdirs();
			new File(root, f).createNewFile();
		}
		String path = root.getPath();
		assertEquals("[B.TXT, a.txt]", names(FileUtil.listFile(path, "txt")));
		assertEquals("[B.TXT, a.txt, e.txt]", names(FileUtil.listFile(path, "TXT", 2)));
		assertEquals("[B.TXT, a.txt, e.txt, f.txt]", names(FileUtil.listFile(path, "txt", 3)));
		assertEquals("[c.log, g.log]", names(FileUtil.listFile(path, "log", 2)));
		assertEquals("[B.TXT, a.txt]", names(Arrays.asList(FileUtil.listRootFiles(path, "txt"))));
		assertTrue(FileUtil.listFile(new File(root, "a.txt").getPath(), "txt", 2).isEmpty());
		assertNull(FileUtil.listRootFiles(new File(root, "missing"), "txt"));
	}

	/** Mounted: readable and writable; read-only: readable only; removed: neither, with a toast. */
	@Test
	public void checksTheSdCard() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileUtil.isSdCardReadable() && FileUtil.isSdCardWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(FileUtil.isSdCardReadable(app, R.string.no_sdcard));
		assertFalse(FileUtil.isSdCardWritable(app, R.string.no_sdcard));
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(FileUtil.isSdCardReadable(app, R.string.no_sdcard));
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
