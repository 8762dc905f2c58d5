/*
 * Calls GroupInfoManager against the stub server for the seeded subject 33 and turns replies into
 * models with getPostInfo, getPermissionModel, getCommentList and getResult. subject fetches the
 * subject as a given user. This lets tests compare what a fresh user sees with what user 1, the
 * subject's owner, sees. It also lets them check the state left by likes, kicks, silences and
 * deletions.
 */
package com.eldero.kuwei.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.model.Post;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.ShopServer;

/** The seeded circle subject 33 of user 1, with comments 34 (user 1) and 35 (user 2). */
public class GroupInfoManagerTest extends ManagerTest {
	GroupInfoManager m = GroupInfoManager.getInstance();

	JSONObject subject(int userId) {
		return call(m::closeDialog, h -> m.getGroupInfo(act, 33, userId, h, true));
	}

	@Test
	public void getGroupInfoGivesThePostItsCommentsGoodsAndPermission() {
		int id = newUser().optInt("id");
		Post p = m.getPostInfo(subject(id));
		assertEquals("这季的达人定制款怎么搭？欢迎晒图。", p.content);
		assertEquals("先放两套我的搭配。", p.lists.get(0).content);
		assertEquals("达人定制款 No.1", p.goodList.get(0).name);
		assertEquals(0, m.getPermissionModel(subject(id)).permission.is_admin);
		// User 1, the owner, is an admin, while a new user is not.
		assertEquals(1, m.getPermissionModel(subject(1)).permission.is_admin);
	}

	@Test
	public void zanThenNoZan() {
		int id = newUser().optInt("id");
		assertTrue(m.getResult(call(m::closeDialog, h -> m.zan(act, 33, id, h))).getResult());
		assertEquals(1, m.getPostInfo(subject(id)).is_like);
		assertTrue(m.getResult(call(m::closeDialog, h -> m.noZan(act, 33, id, h))).getResult());
		assertEquals(0, m.getPostInfo(subject(id)).is_like);
		// A second noZan fails, because there is no like left to remove.
		assertFalse(m.getResult(call(m::closeDialog, h -> m.noZan(act, 33, id, h))).getResult());
	}

	@Test
	public void shareCountsForTheLoggedInUser() {
		KuWeiApplication.getInstance().userInfo.setUserId(newUser().optInt("id"));
		// share_num is read first, so the check holds whatever count other tests left.
		int before = ShopServer.store().subjects.get(33).optInt("share_num");
		JSONObject r = call(m::closeDialog, h -> m.share(act, 33, 1, h));
		assertEquals(before + 1, r.optJSONObject("data").optInt("share_num"));
	}

	@Test
	public void jubaoIsAnswered() {
		int id = newUser().optInt("id");
		assertTrue(m.getResult(call(m::closeDialog, h -> m.jubao(act, 33, id, h))).getResult());
	}

	@Test
	public void onlyTheOwnerKicksAndSilences() {
		int kicked = newUser().optInt("id"), quiet = newUser().optInt("id");
		// tichu on comment 34 is refused when done by anyone but user 1. When user 1 does it, the
		// kicked user's later fetch of the subject fails with that message.
		assertFalse(m.getResult(call(m::closeDialog, h -> m.tichu(act, 34, quiet, kicked, h))).getResult());
		assertTrue(m.getResult(call(m::closeDialog, h -> m.tichu(act, 34, 1, kicked, h))).getResult());
		assertEquals("你已被移出该圈子", m.getResult(subject(kicked)).msg);
		assertTrue(m.getResult(call(m::closeDialog, h -> m.jinyan(act, 35, 1, quiet, h))).getResult());
		// jinyan on comment 35 by user 1 sets is_quiet in the silenced user's permission.
		assertEquals(1, m.getPermissionModel(subject(quiet)).permission.is_quiet);
	}

	@Test
	public void deleteCommentByItsAuthorOnly() throws Exception {
		int author = newUser().optInt("id"), other = newUser().optInt("id"), c = ShopServer.store().nextId();
		// The comment is put straight into the store under a fresh id, so no seeded comment is
		// touched.
		ShopServer.store().subjectComments.put(c, new JSONObject().put("id", c).put("subject_id", 33)
				.put("user_id", author).put("content", "删掉我"));
		assertFalse(m.getResult(call(m::closeDialog, h -> m.deleteComment(act, c, other, h))).getResult());
		assertTrue(m.getResult(call(m::closeDialog, h -> m.deleteComment(act, c, author, h))).getResult());
		assertFalse(ShopServer.store().subjectComments.containsKey(c));
	}

	@Test
	public void getCommentListPagesTheComments() {
		int id = newUser().optInt("id");
		// With the arguments 1, 1 the reply holds one comment, and getCommentList turns it into a
		// Post that carries its author's nickname.
		JSONObject r = call(m::closeDialog, h -> m.getCommentList(act, id, 33, 1, 1, h, true));
		List<Post> list = m.getCommentList(r.optJSONObject("data").optJSONArray("list"));
		assertEquals(1, list.size());
		assertEquals("No.2 很好看！", list.get(0).content);
		assertEquals("小红", list.get(0).nickname);
	}
}
