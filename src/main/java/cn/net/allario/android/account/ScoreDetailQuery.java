/*
 * Fetches the logged-in user's points detail records from a remote endpoint and turns them into
 * PointsTrade objects on one shared instance. queryScoreDetails checks login, builds a fixed
 * form-encoded request, sends it and, when the result code is 1, replaces records with the parsed
 * list. messenger carries the text for the caller: it is cleared on success and holds a message
 * otherwise. Because Holder keeps a single instance, callers read records and messenger after the
 * call returns, and every caller sees the same values.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.c.g.account.PointsTrade;

import java.util.ArrayList;

public final class ScoreDetailQuery {
	protected String            logTag      = StringUtils.makeLogTag("", getClass());
	
	public  StateValue          messenger   = new StateValue(""); //  错误信息

	/**
	 * Stays null until the first successful query; a failed query leaves the previous list in
	 * place.
	 */
	public  ArrayList<PointsTrade> records = null;

	
	// 查询我的积分明细，成功返回 1，否则返回 0
	public final int queryScoreDetails() {
		boolean result = false;
		
		AccountManager acctMgr = AccountManager.getInstance();
		if (!acctMgr.isUserLogin()) {
			messenger.setValue("请先登录!");
			return 0;
		}
		
		try {
			StringBuilder reqData = new StringBuilder();
			reqData.append("startDay=0");
			reqData.append("&endDay=0");
			reqData.append("&bussinessType=").append("1");
			reqData.append("&getType=").append("1");
			
			FepRecvData recvData = 
				ApiClient.InstanceHolder.getInstance().requestWithToken("2.1.57", "/account/getUScoreDetail", reqData.toString());
			// A null response counts as failure, so result stays false and the method returns 0.
			if (recvData == null) {
				messenger.setValue("执行\"查询积分明细记录\"失败!");
			} else if (recvData.getResult() == 1) {
				ArrayList<PointsTrade> list = new ArrayList<PointsTrade>();
				for (int i = 0; i < recvData.getrCount(); i++) {
					String recordInfo = recvData.getData().getString(i);
					// A limit of -1 keeps trailing empty fields, so "t,r,1,0," gives five items
					// with an empty points value instead of four items that would be skipped.
					String[] items = recordInfo.split(",", -1);
					// Rows without exactly five fields are dropped without notice, so records can
					// hold fewer entries than getrCount.
					if (items.length != 5) {
						continue;
					} else {
						PointsTrade record = new PointsTrade();
						record.tradeTime = items[0];
						record.remark = items[1];
						record.tradeType = items[2];
						record.tradeStatus = items[3];
						record.points = items[4];
						list.add(record);
					}
				}
				// The list is built in full before this assignment, so an exception while parsing
				// never leaves a partial list in records.
				records = list;
				messenger.setValue("");
				result = true;				
			} else {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
			}
		} catch (Exception ex) {
			// Any exception, including one raised while reading rows, ends up here; records keeps
			// its earlier value.
			messenger.setValue("执行\"查询积分明细记录\"出错!");
		}
		
		return result ? 1 : 0;		
	}	
	
	
	private ScoreDetailQuery() {
	}
	
	public static final class Holder {
		/**
		 * Created when Holder is first loaded, so it exists before the first getInstance call
		 * returns.
		 */
		private  static ScoreDetailQuery instance = new ScoreDetailQuery();

		public static ScoreDetailQuery getInstance() {
			return instance;
		}
	}
}
