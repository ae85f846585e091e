/*
 * When setup succeeds in SetSafeQuesWhenLoginActivity, fills the result fragment with the three
 * questions and answers and switches to it; plain messages are only toasted.
 */
package cn.net.allario.android.activity.safe.ques;

import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.model.verify.Answer;

import java.util.HashMap;

final class SetSafeQuesFragCallback
  implements FragmentCallback
{
  final SetSafeQuesWhenLoginActivity activity;

  SetSafeQuesFragCallback(SetSafeQuesWhenLoginActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onMessage(String message)
  {
    activity.showToast(message);
  }
  
  @Override
  public void onMessage(String actionName, HashMap<String, Object> actionParams)
  {
    if ("ok".equals(actionName)) {
      activity.resultFrag.resetResult();
      activity.resultFrag.setResult("设置成功");
      // "sq1" to "sq3" must each hold an Answer, giving a plain question row from info and a
      // flagged answer row from answer; a missing key throws NullPointerException.
      Answer answer1 = (Answer)actionParams.get("sq1");
      activity.resultFrag.addPlainSafeItem("问题一", answer1.info);
      activity.resultFrag.addSafeItemWithFlag("答案", answer1.answer);
      Answer answer2 = (Answer)actionParams.get("sq2");
      activity.resultFrag.addPlainSafeItem("问题二", answer2.info);
      activity.resultFrag.addSafeItemWithFlag("答案", answer2.answer);
      Answer answer3 = (Answer)actionParams.get("sq3");
      activity.resultFrag.addPlainSafeItem("问题三", answer3.info);
      activity.resultFrag.addSafeItemWithFlag("答案", answer3.answer);
      SetSafeQuesWhenLoginActivity.showResultSubTitle(activity);
    }
  }
}
