/*
 * Shared screen for answering security questions, used to pick and answer three questions (set
 * mode) or to answer one for verification (check mode). initViews loads the question list into the
 * DbManager cache and wraps each record as an Answer. It also wires the chooser popup and the two
 * buttons; the Next button stores the typed answer on currentQuestion before calling the
 * subclass's onNext. Each Answer's score serves as its state: 0 means unassigned, and 1 to 3 name
 * the setup step it answers. startCheckMode or startSetMode must follow initViews, since both read
 * the list it builds.
 */
package cn.net.allario.android.activity.safe.frag.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.entity.PopupMenuItem;
import cn.net.allario.android.appsdk.open.iface.OnPopupMenuItemClickListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.appsdk.open.view.PopupMenu;
import cn.net.allario.android.model.verify.Answer;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.SafeQuesDao;
import cn.net.allario.android.fee.model.FeeNote;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户安全问题验证/设置
 */
public abstract class SafeQuesFrag extends BaseFragment {

    /**
     * These view fields are package-visible so the binding class in this package can assign and
     * clear them.
     */
    @BindView(R.id.tv_tip) TextView tvTip;
    @BindView(R.id.lyt_safe_ques) LinearLayout lytSafeQues;
    @BindView(R.id.tv_qu_id) TextView tvQuId;
    @BindView(R.id.tv_qu_name) TextView tvQuName;
    @BindView(R.id.et_safe_ques_answer) EditFormatText etSafeQuesAnswer;
    @BindView(R.id.btn_safeques1) Button btnPrev;
    @BindView(R.id.btn_safeques2) Button btnNext;
    /**
     * 模式: check/set
     */
    private String mode;
    /**
     * 本地安全问题列表
     */
    private List<Answer> questions;
    /**
     * 当前示光标所在的安全问题
     */
    public Answer currentQuestion;

    /**
     * 重写基类方法
     */
    @Override
    protected final int getLayoutId() {
        return R.layout.frag_safe_ques_answer;
    }

    /**
     * 重写基类方法
     */
    @Override
    protected final void releaseResources() {
    }

    /**
     * 重写基类方法
     */
    @Override
    protected final void loadData() {
    }

    /**
     * 重写基类方法
     */
    @Override
    protected final void onShow() {
    }

    /**
     * 重写基类方法
     */
    @Override
    protected final void onHide() {
    }

    /**
     * 初始化基类方法
     */
    @Override
    protected final void initViews() {
        // 获得本地安全问题列表
        DbManager dbManager = DbManager.getInstance();
        List<FeeNote> payRecords = null;
        // The loaded list is cached on the shared DbManager, so later instances reuse it without
        // reading the database again.
        if (dbManager.payRecords == null) {
            dbManager.payRecords = (new SafeQuesDao(dbManager.database)).loadQuestions();
        }
        if (dbManager.payRecords != null) {
            payRecords = dbManager.payRecords;
        }
        // With no stored questions the fragment reports this and returns early, so the chooser and
        // buttons get no listeners and questions stays null.
        if (payRecords == null) {
            dispatchMessage("没有安全问题");
            return;
        }
        questions = new ArrayList<Answer>();
        for (FeeNote item : payRecords) {
            Answer answer = new Answer();
            // The record's title becomes the question id, and its content becomes the displayed
            // text.
            answer.id = item.title;
            answer.info = item.content;
            questions.add(answer);
        }

        // 安全问题题目选择
        lytSafeQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try { // popup menu
                    PopupMenu menu = new PopupMenu(baseActivity, "请选择安全问题：");
                    menu.setOnPopupMenuItemSelectedListener(new OnPopupMenuItemClickListener() {
                        @Override
                        public final int onPopupMenuItemClick(PopupMenuItem item) {
                            // In set mode a question already tagged to a step is shown checked and
                            // can't be picked again: clicking it returns -1 and the popup stays
                            // open. In check mode any item is selected and the popup closes.
                            int result = -1; // “已经被选中,不需要关闭PopupMenu”
                            if ("set".equals(mode)) {
                                if (!item.isChecked()) {
                                    result = 1; // “还没有被选中,需要关闭PopupMenu”
                                    selectQuestion(item.getItemId());
                                }
                            } else {
                                selectQuestion(item.getItemId());
                                result = 1; // 需要关闭PopupMenu
                            }
                            return result;
                        }
                    });
                    // Menu item ids are list indexes, which is why selectQuestion can take
                    // getItemId directly.
                    for (int i = 0; i < questions.size(); i++) {
                        Answer answer = questions.get(i);
                        if ("set".equals(mode)) {
                            if (answer.score > 0)
                                menu.add(i, answer.info, true);// item被选中
                            else
                                menu.add(i, answer.info, false);
                        } else {
                            if (answer.equals(currentQuestion))
                                menu.add(i, answer.info, true);// item被选中
                            else
                                menu.add(i, answer.info, false);
                        }
                    }
                    menu.show();
                } catch (Exception ex) {
                }
            }
        });

        // 安全问题答案输入控件
        etSafeQuesAnswer.setInputMode("", 4, 20);

        // 上一步
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The keyboard is hidden before onPrevious runs; any exception from either is
                // swallowed.
                try {
                    baseActivity.hideSoftInput();
                    onPrevious();
                } catch (Exception ex) {
                }
            }
        });

        // 下一步
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    baseActivity.hideSoftInput();
                    String answer = etSafeQuesAnswer.getValue();
                    // An empty answer stops here, so this button calls onNext only with a
                    // non-empty answer stored on currentQuestion.
                    if (StringUtils.isEmpty(answer)) {
                        baseActivity.showToast("请输入问题答案!");
                        return;
                    }

                    // 下一步动作
                    currentQuestion.answer = answer;
                    onNext();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * 模式选择
     */
    protected final void startCheckMode(String prevText, String nextText) {
        mode = "check";
        tvTip.setVisibility(View.GONE);
        // Answers typed earlier are cleared so a check starts blank, and the first question in the
        // list is shown.
        for (Answer answer : questions) {
            answer.answer = "";
        }

        selectQuestion(0);
        updateButtons(prevText, nextText);
    }

    protected final void startSetMode() {
        mode = "set";
        tvTip.setVisibility(View.VISIBLE);
        selectQuestion(0);
        updateButtons("", "下一题");
    }

    /**
     * 问题标题设置
     */
    protected final void setTitle(String title) {
        tvQuId.setText(title);
    }

    protected final void updateButtons(String prevText, String nextText) {
        // An empty previous label hides that button; an empty next label falls back to "下一步", and
        // the next button is always shown.
        if (StringUtils.isEmpty(prevText)) {
            btnPrev.setText("");
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setText(prevText);
            btnPrev.setVisibility(View.VISIBLE);
        }

        // “下一题/下一步/提交”
        if (StringUtils.isEmpty(nextText)) {
            btnNext.setText("下一步");
        } else {
            btnNext.setText(nextText);
        }
        btnNext.setVisibility(View.VISIBLE);
    }

    /**
     * 问题题目选择
     */
    protected final void selectQuestion(int index) {
        // -1 selects the first unassigned question (score 0); if every question is tagged,
        // currentQuestion is left unchanged. Larger indexes are clamped to the last question, e.g.
        // 7 in a list of 5 gives index 4.
        if (index == -1) {
            for (Answer answer : questions) {
                if (answer.score == 0) {
                    currentQuestion = answer;
                    break;
                }
            }
        } else {
            if (index >= questions.size())
                index = questions.size() - 1;

            currentQuestion = questions.get(index);
        }
        // The shown text and answer field follow currentQuestion, so returning to a question
        // redisplays its earlier answer.
        tvQuName.setText(currentQuestion.info);
        etSafeQuesAnswer.setText(currentQuestion.answer);
    }

    /**
     * 查找index
     */
    protected final int findIndexByState(int state) {
        // Returns the first match, so each step should be held by at most one question, which
        // setCurrentState maintains.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).score == state)
                return i;
        }
        return -1;
    }

    /**
     * 按state查找问题
     */
    public final Answer findByState(int state) {
        int index = findIndexByState(state);
        if (index == -1)
            return null;
        else
            return questions.get(index);
    }

    /**
     * 赋值state
     */
    protected final boolean setCurrentState(int state) {
        // Moves a state to currentQuestion: the matching entry gets it, and any other entry
        // holding the same state drops to 0. E.g. if A has 1 and B is current, calling with 1
        // gives B 1 and A 0. Returns false when no entry equals currentQuestion, and callers then
        // don't advance.
        boolean b = false;
        for (int i = 0; i < questions.size(); i++) {
            Answer answer = questions.get(i);
            if (answer.equals(currentQuestion)) {
                answer.score = state;
                b = true;
            } else {
                if (answer.score == state)
                    answer.score = 0;
            }
        }
        return b;
    }

    /**
     * 上一步
     */
    public abstract void onPrevious();

    /**
     * 下一步
     */
    public abstract void onNext();
}
