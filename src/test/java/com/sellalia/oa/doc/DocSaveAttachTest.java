package com.sellalia.oa.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sellalia.oa.R;
import com.sellalia.oa.ui.doc.DocAct;
import com.sellalia.oa.ui.doc.DocCategoryAct;
import com.sellalia.oa.ui.process.ProcessApproveAct;

import java.util.Arrays;

import org.junit.Test;

/** Saving an attachment into the document center (转存), and attaching documents to a message. */
public class DocSaveAttachTest extends DocSteps {

	/**
	 * 转存 (of an approval's attachment) is refused where the user may not write; a folder found by
	 * search, and a module chosen again after back, are saved into.
	 */
	@Test
	public void savingGoesWhereTheUserMayWriteFoundBySearchOrAfterBack() {
		ProcessApproveAct approval = openApproval(login(), "李四的请假申请");
		DocCategoryAct folder = tap(openModule(dump(approval, R.id.ll_pad_files), 0), "培训资料");
		save(folder);
		assertEquals("您没有该文件夹的修改权限", lastToast());
		assertFalse(folder.isFinishing());
		search(folder, "接口");
		tap(folder, "接口说明");
		save(folder);
		assertEquals("转存成功", lastToast());
		assertEquals(Arrays.asList("接口列表.xls", "请假制度.doc"), stored("3"));

		DocCategoryAct other = openModule(dump(approval, R.id.ll_pad_files), 0);
		other.findViewById(R.id.btn_navigation).performClick();
		DocAct docs = next(other, DocAct.class);
		waitUntil(() -> list(docs, R.id.list_info_category).getCount() == 5);
		DocCategoryAct mine = tap(openModule(docs, 4), "我的文档");
		save(mine);
		assertEquals("转存成功", lastToast());
		assertEquals(Arrays.asList("工作周报.txt", "请假制度.doc"), stored("11"));
	}
}
