/*
 * Drives the audit shell end to end against the test server. Each test signs up a review account
 * through the API and signs in through the login screen, which for these numbers opens
 * AuditMainActivity. It then waits for the four loads in the shell's model and taps tabs, list
 * rows and buttons, building each activity the app starts. Assertions read both what the screens
 * show and what the server's store recorded for the user. The helpers measure and lay out
 * RecyclerViews by hand so rows are bound, and find views by their text. Some tests call the API
 * directly after signIn to set up state faster than through screens.
 */
package com.obtalix.katims;

import static com.obtalix.katims.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.config.ApiConfig;
import com.blankj.utilcode.util.SPUtils;
import com.obtalix.katims.stubserver.Store;
import com.obtalix.katims.ui.WebViewActivity;
import com.obtalix.katims.ui.audit.AuditMainActivity;
import com.obtalix.katims.ui.audit.AuditMainModel;
import com.obtalix.katims.ui.audit.academy.AcademyDescActivity;
import com.obtalix.katims.ui.audit.information.InformationDescActivity;
import com.obtalix.katims.ui.audit.mine.*;
import com.obtalix.katims.ui.audit.questions.AuditQuestionsDescActivity;
import com.obtalix.katims.ui.audit.questions.AuditQuestionsPostActivity;
import com.obtalix.katims.ui.login.LoginActivity;
import com.obtalix.katims.ui.mine.AccountsActivity;
import com.obtalix.katims.ui.mine.AvatarActivity;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The audit shell (ui/audit): its tabs and the screens they open, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AuditJobTest {
    /**
     * Every reviewer signs up and signs in with this password.
     */
    static final String PWD = "abc123";

    // ---- helpers ----

    private static int seq = (int) (System.nanoTime() % 10000);

    /** Signs up a review account (phone 1300000xxxx), which sign-in takes to the audit shell. */
    static synchronized String reviewer() {
        String phone;
        // Starts from a time-based offset and skips numbers already registered, so repeated runs
        // and earlier tests do not collide.
        do phone = String.format("1300000%04d", seq++ % 10000); while (server().store.users.containsKey(phone));
        api().sendSmsCode(phone, 1).blockingFirst();
        // The SMS code is read straight from the server's store, and both calls block until they
        // are answered.
        api().register(phone, md5(PWD), "", "", server().store.smsCodes.get(phone)).blockingFirst();
        return phone;
    }

    /** Signs in, which opens the audit shell, and waits for its four loads. */
    static AuditMainActivity shell(String phone) {
        // signIn returns whatever activity the login starts, so the cast fails if the number does
        // not lead to the audit shell.
        AuditMainActivity shell = (AuditMainActivity) signIn(phone, PWD);
        AuditMainModel m = shell.mainModel;
        // All four live values must be set, because tests read the tab lists and the user name
        // right after this returns.
        waitFor(() -> m.getHomeList().getValue() != null && m.getAcademyList().getValue() != null
                && m.getQuestionsData().getValue() != null && m.getUserName().getValue() != null);
        return shell;
    }

    static Store.User user(String phone) {
        return server().store.users.get(phone);
    }

    /** Taps a tab and lets its animation end, which switches the fragment. */
    static void tab(AuditMainActivity shell, int id) {
        click(shell, id);
        // Advances the main looper's clock by 600 ms so that the tab animation's end callback,
        // which switches the fragment, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
    }

    static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.UI_RecyclerView);
        // A RecyclerView binds only the rows it lays out. Measuring exactly 1080 by 20000 pixels
        // makes it tall enough for the rows the tests use to be bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static View row(View root, int position) {
        // Throws a NullPointerException if the position has no bound holder.
        return list(root).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row and builds the screen it starts. */
    static Activity openRow(View root, int position) {
        row(root, position).performClick();
        idle();
        // follow waits for the started intent and builds that activity.
        return follow();
    }

    static Activity open(Activity from, View entry) {
        entry.performClick();
        idle();
        return follow();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(Activity a, int id) {
        // Gives the resource id that Robolectric records for the drawable, so tests can compare
        // icons by id across state changes.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static View find(View v, String label) {
        // Compares characters only, so any CharSequence type matches. The first match in
        // depth-first order wins, and null means no match.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    static View dialogView() {
        // Expects a dialog to have been shown; with none, getLatestDialog gives null and this
        // throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into the input popup shown last and confirms it. */
    static void answerPopup(String answer) {
        // Fills the first EditText of the popup, then taps the view whose text is exactly 确定.
        editText(dialogView()).setText(answer);
        find(dialogView(), "确定").performClick();
        idle();
    }

    static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The text of the toast shown last (utilcode puts it into the toast's own view). */
    static String toast() {
        idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // Reads the recorded text when there is one, otherwise the message view inside the toast's
        // own view.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static View fragmentView(Fragment f) {
        return f.requireView();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The adapter position of the first row showing this text. */
    static int rowWith(View root, String label) {
        RecyclerView rv = list(root);
        // Checks positions from the top, so the earliest matching row wins. Reaching the end
        // throws with the missing label.
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            if (find(rv.findViewHolderForAdapterPosition(p).itemView, label) != null) return p;
        }
        throw new AssertionError("no row shows " + label);
    }

    /** The rows of data a list shows (no header, footer or empty view). */
    static int rows(View root) {
        // The cast expects the list's adapter to be a BaseQuickAdapter.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list(root).getAdapter()).getData().size();
    }

    // ---- jobs ----

    @Test
    public void shellLoadsOnceIntoFourTabsAndBackAsksBeforeLeaving() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        View home = fragmentView(shell.auditHomeFragment);
        // Home is the tab shown after the loads finish.
        assertTrue(shell.auditHomeFragment.isVisible());
        assertEquals(6, rows(home)); // 5 news with the first event fourth
        // Row 0 is the banner, so the news and the event start at row 1.
        assertEquals("分期手续费怎样算才划算", text(row(home, 1), R.id.item_audit_news_title));
        assertEquals("信用卡管理线下沙龙", text(row(home, 4), R.id.item_audit_academy_title));

        tab(shell, R.id.UI_PlanTab);
        // Each tab switch shows one fragment and hides the previous one, which the isVisible
        // checks confirm.
        assertTrue(shell.auditQuestionsFragment.isVisible());
        assertFalse(shell.auditHomeFragment.isVisible());
        rowWith(fragmentView(shell.auditQuestionsFragment), "怎样选择第一张信用卡？");
        tab(shell, R.id.UI_ShareTab);
        assertTrue(shell.auditAcademyFragment.isVisible());
        assertEquals("防诈骗讲座", text(row(fragmentView(shell.auditAcademyFragment), 2), R.id.item_audit_academy_title));
        tab(shell, R.id.UI_MineTab);
        tab(shell, R.id.UI_MineTab); // the selected tab, tapped again, stays shown as selected
        assertEquals(View.VISIBLE, shell.findViewById(R.id.UI_MineTabSelect).getVisibility());
        View mine = fragmentView(shell.auditMineFragment);
        assertTrue(shell.auditMineFragment.isVisible());
        assertEquals(phone, text(mine, R.id.UI_Name));
        // The model holds the id the server assigned to this user.
        assertEquals(user(phone).id, shell.mainModel.getUserId().getValue());
        assertEquals("关注 : 0", text(mine, R.id.UI_FollowingCountText));
        assertEquals("粉丝 : 0", text(mine, R.id.UI_FollowersCountText));

        // Back only shows a confirmation dialog. The shell finishes only once it is confirmed.
        shell.onBackPressed();
        idle();
        assertTrue(dialogTexts().contains("确认退出卡时代"));
        assertFalse(shell.isFinishing());
        confirm();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void newsBannerAndDetailCollectAndSubscribeAreKeptAndShownByTheIcons() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        View banner = row(fragmentView(shell.auditHomeFragment), 0).findViewById(R.id.UI_Banner);
        // The banner's first child is a ViewPager with four pages. Its height must equal the
        // banner's height, which must be above zero after layout.
        View pages = ((ViewGroup) banner).getChildAt(0);
        assertEquals(4, ((androidx.viewpager.widget.ViewPager) pages).getAdapter().getCount());
        assertTrue(banner.getHeight() > 0 && pages.getHeight() == banner.getHeight());
        Activity news = openRow(fragmentView(shell.auditHomeFragment), 1);
        assertTrue(news instanceof InformationDescActivity);
        // The icons start with ids for the unset state. Collecting changes only the collect icon's
        // id, and subscribing then changes the subscribe icon's id.
        assertEquals(2131230925, icon(news, R.id.UI_CollectIcon));
        assertEquals(2131230927, icon(news, R.id.UI_SubscriberIcon));

        click(news, R.id.UI_Collect);
        waitFor(() -> dialogTexts().contains("收藏成功"));
        assertEquals(2131230924, icon(news, R.id.UI_CollectIcon));
        assertEquals(2131230927, icon(news, R.id.UI_SubscriberIcon));
        click(news, R.id.UI_Subscriber);
        waitFor(() -> dialogTexts().contains("订阅成功"));
        assertEquals(2131230926, icon(news, R.id.UI_SubscriberIcon));
        // The server keys both maps by the news item's unique key, n005 for row 1.
        assertEquals("[n005]", user(phone).collected.keySet().toString());
        assertEquals("[n005]", user(phone).subscribed.keySet().toString());

        // A new sign-in and shell reload the state from the server, so the icons show what was
        // stored. Row 2 was not collected and keeps the first collect icon.
        Activity again = openRow(fragmentView(shell(phone).auditHomeFragment), 1);
        assertEquals(2131230924, icon(again, R.id.UI_CollectIcon));
        assertEquals(2131230926, icon(again, R.id.UI_SubscriberIcon));
        assertEquals(2131230925, icon(openRow(fragmentView(shell(phone).auditHomeFragment), 2), R.id.UI_CollectIcon));
    }

    @Test
    public void questionDetailShowsAnswersTakesAnAnswerAndFollowsItsAuthor() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_PlanTab);
        View questions = fragmentView(shell.auditQuestionsFragment);
        Activity q = openRow(questions, rowWith(questions, "账单日刚过消费，免息期有多长？"));
        assertTrue(q instanceof AuditQuestionsDescActivity);
        // Waits for the detail to load before reading the author and the answer rows.
        waitFor(() -> text(root(q), R.id.UI_Title).equals("账单日刚过消费，免息期有多长？"));
        assertEquals("理财小王", text(root(q), R.id.UI_Name));
        int p2 = rowWith(root(q), "用卡达人");
        assertEquals("关注", text(row(root(q), p2), R.id.UI_Following));

        // Following asks for confirmation first. The button text changes only after the server
        // accepts, and the store then holds the author id p2.
        row(root(q), p2).findViewById(R.id.UI_Following).performClick();
        idle();
        assertTrue(dialogTexts().contains("关注TA?"));
        confirm();
        waitFor(() -> text(row(root(q), p2), R.id.UI_Following).equals("已关注"));
        assertTrue(user(phone).follows.contains("p2"));

        // Counts rows before posting, so the new answer shows up as exactly one more row.
        int before = rows(root(q));
        click(q, R.id.UI_Post);
        answerPopup("账单日后第一天刷卡最划算");
        waitFor(() -> rows(root(q)) == before + 1);
        assertEquals("提交成功!", toast());
        // The new answer shows the poster's phone as its name.
        assertEquals(phone, text(row(root(q), rowWith(root(q), "账单日后第一天刷卡最划算")), R.id.item_audit_review_name));
    }

    @Test
    public void askedQuestionIsKeptAndListedForOthers() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_PlanTab);
        Activity post = open(shell, fragmentView(shell.auditQuestionsFragment).findViewById(R.id.UI_Post));
        assertTrue(post instanceof AuditQuestionsPostActivity);
        // Adding the phone makes the title unique, so rowWith finds this question among those left
        // by earlier runs.
        String title = "额度多久能提一次？" + phone;
        type(post, R.id.UI_Title, title);
        type(post, R.id.UI_Content, "用卡一年了");
        click(post, R.id.UI_Submit);
        waitFor(post::isFinishing);
        assertEquals("提交成功!", toast());

        // A different reviewer's shell lists the question, so it was stored on the server and not
        // only on this screen.
        AuditMainActivity other = shell(reviewer());
        tab(other, R.id.UI_PlanTab);
        View row = row(fragmentView(other.auditQuestionsFragment), rowWith(fragmentView(other.auditQuestionsFragment), title));
        assertEquals("用卡一年了", text(row, R.id.item_audit_question_content));
        assertEquals(phone, text(row, R.id.item_audit_question_name));
    }

    @Test
    public void eventDetailSignsUpAndCancelsOnTheServer() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_ShareTab);
        Activity event = openRow(fragmentView(shell.auditAcademyFragment), 1);
        assertTrue(event instanceof AcademyDescActivity);
        assertEquals("理财入门公开课", text(root(event), R.id.UI_ToolBarTitle));
        assertEquals("立即报名", text(root(event), R.id.UI_Sign));

        // Sign-up flips the button to its cancel text and records e2 in the store. confirm closes
        // the success dialog before the second tap cancels.
        click(event, R.id.UI_Sign);
        waitFor(() -> dialogTexts().contains("报名成功,等待审核通知"));
        assertEquals("取消报名", text(root(event), R.id.UI_Sign));
        assertEquals("[e2]", user(phone).events.toString());
        confirm();
        click(event, R.id.UI_Sign);
        waitFor(() -> text(root(event), R.id.UI_Sign).equals("立即报名"));
        assertTrue(user(phone).events.isEmpty());
    }

    @Test
    public void profileCountsAndListsFollowingCollectedSubscribedAndSignUpsAndUnfollows() {
        String phone = reviewer();
        signIn(phone, PWD);
        // After signIn these calls act as this user. They make two follows, one collected item
        // (type 2), one subscribed item (type 1) and one sign-up for e3, all before the shell
        // loads its counts.
        api().postAuditFollowing("p1", "1").blockingFirst();
        api().postAuditFollowing("p2", "1").blockingFirst();
        api().collectOrSubscribe("{\"uniquekey\":\"n007\",\"title\":\"银行卡丢失后的三件事\",\"url\":\"https://www.service.example/news/7\"}", "2", "n007").blockingFirst();
        api().collectOrSubscribe("{\"uniquekey\":\"n008\",\"title\":\"积分兑换前先算一算\",\"url\":\"https://www.service.example/news/8\"}", "1", "n008").blockingFirst();
        api().updateAuditState("1", "e3").blockingFirst();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_MineTab);
        View mine = fragmentView(shell.auditMineFragment);
        assertEquals("关注 : 2", text(mine, R.id.UI_FollowingCountText));

        Activity following = open(shell, mine.findViewById(R.id.UI_FollowingCount));
        assertTrue(following instanceof AuditFollowingActivity);
        waitFor(() -> rows(root(following)) == 2);
        // Unfollowing the row of 理财小王 leaves only p2, so that row was the follow of p1.
        row(root(following), rowWith(root(following), "理财小王")).findViewById(R.id.item_audit_following_cancel).performClick();
        idle();
        assertTrue(dialogTexts().contains("确认取消关注TA吗"));
        confirm();
        waitFor(() -> rows(root(following)) == 1);
        assertEquals("[p2]", user(phone).follows.toString());

        Activity collected = open(shell, mine.findViewById(R.id.UI_Collect));
        waitFor(() -> rows(root(collected)) == 1);
        Activity story = openRow(root(collected), 0);
        // The opened story carries the URL stored with n007, and its collect icon already shows
        // the collected id without a tap.
        assertEquals("https://www.service.example/news/7", ((InformationDescActivity) story).auditHomeBean.url);
        assertEquals(2131230924, icon(story, R.id.UI_CollectIcon));
        assertEquals(2131230927, icon(story, R.id.UI_SubscriberIcon));

        Activity subscribed = open(shell, mine.findViewById(R.id.UI_Subscriber));
        assertTrue(subscribed instanceof SubscriberMainActivity);
        waitFor(() -> rows(root(subscribed)) == 1);
        assertEquals("积分兑换前先算一算", text(row(root(subscribed), 0), R.id.item_audit_news_title));

        Activity signUps = open(shell, mine.findViewById(R.id.UI_Sign));
        assertTrue(signUps instanceof AuditAcademyListActivity);
        waitFor(() -> rows(root(signUps)) == 1);
        Activity event = openRow(root(signUps), 0);
        assertEquals("防诈骗讲座", text(root(event), R.id.UI_ToolBarTitle));
        // Cancelling from the sign-ups list removes e3 on the server.
        click(event, R.id.UI_Sign);
        waitFor(() -> text(root(event), R.id.UI_Sign).equals("立即报名"));
        assertTrue(user(phone).events.isEmpty());
    }

    @Test
    public void settingsOpenPrivacyPhoneAndAvatarAndSignOut() {
        String phone = reviewer();
        // Sets the avatar under the store's lock because the server answers on other threads.
        // Replacing v1/ turns the API base URL into the image path.
        synchronized (server().store) { user(phone).avatar = server().baseUrl().replace("v1/", "img/avatar.png"); }
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_MineTab);
        View mine = fragmentView(shell.auditMineFragment);
        Activity avatar = open(shell, mine.findViewById(R.id.UI_Avatar));
        assertTrue(avatar instanceof AvatarActivity);
        // The avatar screen receives the URL through the avatarUrl extra.
        assertEquals(user(phone).avatar, avatar.getIntent().getStringExtra("avatarUrl"));

        Activity settings = open(shell, mine.findViewById(R.id.UI_Setting));
        assertTrue(settings instanceof AuditSettingActivity);
        Activity privacy = open(settings, settings.findViewById(R.id.rl_Privacy_agreement));
        assertTrue(privacy instanceof WebViewActivity);
        assertEquals("隐私协议", privacy.getIntent().getStringExtra("WebViewTitle"));
        assertEquals(ApiConfig.INSTANCE.getSecretUrl(), privacy.getIntent().getStringExtra("WebViewUrl"));
        assertTrue(open(settings, settings.findViewById(R.id.rl_access)) instanceof AccountsActivity);

        // Reads the token before logout, so the test can check afterwards that the server dropped
        // it.
        String token = SPUtils.getInstance("卡时代").getString("sp_token");
        click(settings, R.id.UI_Logout);
        assertTrue(dialogTexts().contains("即将安全退出"));
        confirm();
        assertTrue(follow() instanceof LoginActivity);
        // userOfToken gives null once logout has removed the token.
        assertNull(server().store.userOfToken(token));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyAnswerAndBlankTitleAreRefusedWhileATitleAloneIsAsked() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_PlanTab);
        View questions = fragmentView(shell.auditQuestionsFragment);
        Activity q = openRow(questions, rowWith(questions, "信用卡逾期一天有影响吗？"));
        click(q, R.id.UI_Post);
        answerPopup("");
        // An empty answer is refused by the screen before any request is sent.
        assertEquals("内容不能为空", toast());

        Activity post = open(shell, questions.findViewById(R.id.UI_Post));
        // A title made only of spaces counts as blank.
        type(post, R.id.UI_Title, "   ");
        type(post, R.id.UI_Content, "没有标题");
        click(post, R.id.UI_Submit);
        assertEquals("问题不能为空", toast());
        assertFalse(post.isFinishing());
        // No stored question carries this user's id as merchantId, so nothing reached the server.
        assertTrue(server().store.questions.stream().noneMatch(x -> user(phone).id.equals(x.get("merchantId"))));

        // A title with empty content is accepted; the server keeps it with type 1 and empty
        // content.
        type(post, R.id.UI_Title, "只有标题" + phone);
        type(post, R.id.UI_Content, "");
        click(post, R.id.UI_Submit);
        waitFor(post::isFinishing);
        Map<String, Object> kept = server().store.questions.stream().filter(x -> user(phone).id.equals(x.get("merchantId"))).findFirst().get();
        assertEquals("1", kept.get("type"));
        assertEquals("", kept.get("content"));
    }

    @Test
    public void followingAnAnswerTogglesAndReachesTheAuthorsFollowers() {
        String author = reviewer();
        signIn(author, PWD);
        // The author posts this answer to question q3, which the follower then opens by its title.
        // The phone in the text makes the row unique.
        api().postAuditQuestions("", "先看账单日再刷卡" + author, "2", "q3").blockingFirst();
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        tab(shell, R.id.UI_PlanTab);
        View questions = fragmentView(shell.auditQuestionsFragment);
        Activity q = openRow(questions, rowWith(questions, "怎样选择第一张信用卡？"));
        waitFor(() -> text(root(q), R.id.UI_Title).equals("怎样选择第一张信用卡？"));
        int a = rowWith(root(q), "先看账单日再刷卡" + author);
        row(root(q), a).findViewById(R.id.UI_Following).performClick();
        idle();
        confirm();
        waitFor(() -> text(row(root(q), a), R.id.UI_Following).equals("已关注"));
        // The follower's list holds the author's server id.
        assertTrue(user(phone).follows.contains(user(author).id));

        AuditMainActivity authorShell = shell(author);
        tab(authorShell, R.id.UI_MineTab);
        assertEquals("粉丝 : 1", text(fragmentView(authorShell.auditMineFragment), R.id.UI_FollowersCountText));
        Activity followers = open(authorShell, fragmentView(authorShell.auditMineFragment).findViewById(R.id.UI_FollowersCount));
        assertTrue(followers instanceof AuditFollowersActivity);
        waitFor(() -> rows(root(followers)) == 1);
        rowWith(root(followers), phone);

        // shell(author) signed in as the author last, so signing in again makes the follower the
        // current session. The question screen q is reused as it is.
        signIn(phone, PWD);
        row(root(q), a).findViewById(R.id.UI_Following).performClick();
        idle();
        // The second tap asks to unfollow, so the same button toggles both ways.
        assertTrue(dialogTexts().contains("确认取消关注?"));
        confirm();
        waitFor(() -> text(row(root(q), a), R.id.UI_Following).equals("关注"));
        assertFalse(user(phone).follows.contains(user(author).id));
    }

    @Test
    public void collectingAfterTheSessionEndedAsksToSignInAgainAndKeepsNothing() {
        String phone = reviewer();
        AuditMainActivity shell = shell(phone);
        Activity news = openRow(fragmentView(shell.auditHomeFragment), 1);
        synchronized (server().store) { server().store.dropTokens(user(phone)); } // signed out on another device
        // The collect request carries the dropped token and fails. The icon keeps its first id and
        // the store stays empty.
        click(news, R.id.UI_Collect);
        waitFor(() -> dialogTexts().contains("重新登录"));
        assertEquals(2131230925, icon(news, R.id.UI_CollectIcon));
        assertTrue(user(phone).collected.isEmpty());
        // Confirming the sign-in-again dialog starts LoginActivity.
        confirm();
        assertTrue(follow() instanceof LoginActivity);
    }
}
