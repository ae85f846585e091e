/*
 * A single shared service runs one fee payment at a time. prepare builds a FeeManager for a fee
 * id, picks a group and an option, and stores a FeeBill subtype chosen by product code in
 * payState. The request methods (queryBill, paySubscribe, applyElectricWallet, applyRecharge,
 * addToFavorites) call ApiClient and write the returned serial number, limits and responses into
 * payState and its config. The payment methods also register pay-mode accounts with PayAccounts
 * and save the target and order through DbManager. The request methods read project and payState
 * without null checks, so a successful prepare must come first; loadRechargeProducts keeps its own
 * cached price list instead.
 */
package cn.net.allario.android.account;

import android.util.SparseArray;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.fee.model.FeeTarget;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.result.fee.FeeGroup;
import cn.net.allario.android.result.fee.FeeManager;
import cn.net.allario.android.result.fee.FeeOption;
import cn.net.allario.android.result.fee.PriceItem;
import cn.net.allario.android.model.bill.FeeBill;
import cn.net.allario.android.model.bill.FeeCharge;
import cn.net.allario.android.model.bill.FeeOrder;
import cn.net.allario.android.model.bill.FeeSummary;
import cn.net.allario.android.model.bill.FeeTransfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public final class FeeService {

	protected String logTag = StringUtils.makeLogTag("", getClass());

	/**
	 * Manager built by the latest prepare; it holds the groups and the selected group and option,
	 * and it is replaced even when prepare then returns false.
	 */
	public FeeManager project;
	/**
	 * Bill for the current fee, null between resetState and the switch in prepare; its config
	 * carries queryLsh, target and money fields that the request methods fill in.
	 */
	public FeeBill payState;

	/**
	 * Last message for the user; a method that fails usually writes here or to a payState entry
	 * rather than throwing.
	 */
	public StateValue toaster;

	/**
	 * The JVM initialises Holder only once, so getInstance always returns the same service,
	 * created on first use.
	 */
	public static final class Holder {
		private static FeeService instance = new FeeService();

		public static FeeService getInstance() {
			return instance;
		}
	}

	private FeeService() {
		resetState();
	}

	/**
	 * Runs in the constructor and in prepare just before a new bill is made, so a message left by
	 * the previous fee is not shown for the next one.
	 */
	private void resetState() {
		payState = null;
		toaster = new StateValue("");
	}

	/**
	 * Only feeId is set; the area and sub code keep FeeTarget's defaults, so the fallbacks in
	 * prepare decide the group and option whenever those defaults match nothing.
	 */
	public boolean prepareByType(int feeType) {
		FeeTarget target = new FeeTarget();
		target.feeId = feeType;
		return prepare(target);
	}

	/**
	 * Returns false without touching payState when the manager is not ready. In that case
	 * getFeeType returns null and hasOrder returns false.
	 */
	public boolean prepare(FeeTarget target) {
		project = new FeeManager(target.feeId);
		if (!project.isReady()) {
			return false;
		}

		// 按地区码选定分组, 找不到时取默认分组, 再找不到取第一个分组
		FeeGroup group = project.findGroup(target.areaCode);
		if (group == null) {
			if (StringUtils.isEmpty(project.defaultArea)) {
				project.selectedGroupIndex = 0;
			} else {
				FeeGroup defaultGroup = project.findGroup(project.defaultArea);
				if (defaultGroup == null) {
					project.selectedGroupIndex = 0;
				} else {
					project.selectedGroupIndex = defaultGroup.index;
				}
			}
		} else {
			project.selectedGroupIndex = group.index;
		}
		project.selectedGroupName = project.groups.get(project.selectedGroupIndex).name;
		project.selectedGroupCode = project.groups.get(project.selectedGroupIndex).code;

		// 按子项编码选定选项, 找不到时取第一个选项
		FeeGroup selectedGroup = project.groups.get(project.selectedGroupIndex);
		// A group with no items leaves option null, and that null is passed to selectOptionItem as
		// it is.
		FeeOption option = null;
		if (selectedGroup.items != null && selectedGroup.items.size() > 0) {
			option = selectedGroup.items.get(0);
			for (FeeOption candidate : selectedGroup.items) {
				// A null feeSubCode matches no name, because String.equals(null) is false, so the
				// first option is kept.
				if (candidate.name.equals(target.feeSubCode)) {
					option = candidate;
					break;
				}
			}
		}
		project.selectOptionItem(option);
		// Writes the resolved names back into the caller's target, so an unknown area code ends up
		// as the name of the group that was actually chosen.
		target.setAreaCode(project.selectedGroupName);
		target.setFeeSubCode(project.selectedOptionName);

		// resetState runs after the selection so that toaster is fresh for the new bill.
		resetState();
		// The later casts rely on this mapping: paySubscribe needs a FeeTransfer (101),
		// applyRecharge needs a FeeCharge (103), and the details table in queryBill needs a
		// FeeOrder.
		switch (project.product.code) {
			case 101:
				payState = new FeeTransfer(target);
				break;

			case 102:
				payState = new FeeSummary(target);
				break;

			case 103:
				payState = new FeeCharge(target);
				break;

			default:
				payState = new FeeOrder(target);
				break;
		}
		return true;
	}

	public boolean reselect() {
		// Rebuilds from the product code alone, so the previous area and sub code are dropped and
		// a new bill replaces payState.
		return project.isReady() && prepareByType(project.product.code);
	}

	public FeeType getFeeType() {
		return project != null && project.isReady() ? project.product : null;
	}

	/** 能否添加到常用缴费项目 */
	public boolean canAddCommonItem() {
		try {
			if (!hasOrder()) {
				return false;
			}

			boolean canAdd = false;

			// 已在常用项中时不可再添加
			int sign = 0;
			// sign is 0 when no match is found, 1 for a serial-number match and 2 for a record
			// match; either match blocks adding. A null target leaves it at 0, so only the count
			// limit decides.
			DbManager db = DbManager.getInstance();
			FeeTarget targetItem = payState.config.target;
			if (targetItem != null) {
				// The load is lazy: an empty saved list is reloaded on every call.
				if (db.userFees == null || db.userFees.size() == 0) {
					db.loadUserFees();
				}

				if (db.userFees != null) {
					for (FeeTarget target : db.userFees) {
						if (target.matchesLsh(targetItem)) {
							sign = 1;
							break;
						}

						if (target.matchesRecord(targetItem)) {
							sign = 2;
							break;
						}
					}
				}
			}
			if (sign == 0) {
				db = DbManager.getInstance();
				if (db.userFees == null || db.userFees.size() == 0) {
					db.loadUserFees();
				}

				// A null list counts as 0 saved. With 19 saved the result is true; with 20 it is
				// false.
				int count = db.userFees != null ? db.userFees.size() : 0;

				// 目前限定最多只能保存20个常用项。
				if (count < 20) {
					canAdd = true;
				}
			}

			return canAdd;
		} catch (Exception ex) {
			return false;
		}
	}

	/** 当前是否已产生订购相关信息 */
	public boolean hasOrder() {
		// Becomes true once a query or apply has stored a non-empty queryLsh in the bill's config.
		return project.isReady() && StringUtils.isNotEmpty(payState.config.queryLsh);
	}

	/** 加入到【常用预充值缴费项目】列表 */
	public int addToFavorites() {
		AccountManager account = AccountManager.getInstance();
		int result = 0;
		if (!account.isLoggedIn()) {
			toaster.setValue("请先登录!");
			result = 3;
		} else if (!hasOrder()) {
			toaster.setValue("请先查询缴费项目!");
		} else {
			try {
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
					"2.1.27", "/account/addMyItems", "lsh=" + payState.config.queryLsh);
				if (recvData != null) {
					result = recvData.getResult();
					if (result == 1) {
						// The new itemMac is stored in the database and in the session, then the
						// list is fetched so the new item gets the serial number a delete sends.
						String sign = recvData.getBase().getString("itemMac");
						DbManager.getInstance().saveCardReal(account.getLoginId(), sign);
						DbManager.getInstance().syncUserFee(payState.config.target);
						account.loginSession.itemMac = sign;

						account.syncFrequentItems(true);

						// Success clears the message, so the UI shows nothing.
						toaster.setValue("");
					} else {
						// On a non-1 result, the server's text and its display mode are passed to
						// toaster unchanged.
						toaster.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
					}
				} else {
					toaster.setValue("执行\"加入常用项\"失败!");
				}
			} catch (Exception ex) {
				toaster.setValue("执行\"加入常用项\"出错!");
				result = 0;
			}
		}
		return result;
	}

	private static long[] parseRange(String s) {
		// Defaults in fen are used unless s splits into exactly two numbers: "1000,500000" gives
		// [1000,500000], while "1000" or a null s gives [1,200000].
		long[] result = new long[] {
				1, 200000 // unit in fen
		};
		try {
			// If the first number parses and the second does not, the parsed minimum is kept with
			// the default maximum, because the catch keeps the partly filled array.
			String[] ranges = s.split(",", -1);
			if (ranges.length == 2) {
				result[0] = Long.parseLong(ranges[0]);
				result[1] = Long.parseLong(ranges[1]);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static long clampToYuan(long min, long max, String s) {
		long fen = 0;
		try {
			// Text that can't be parsed leaves fen at 0, which the clamp below then raises to min.
			fen = StringUtils.toMoneyFen(s);
		} catch (Exception ex) {
		}
		if (fen < min) {
			fen = min;
		}
		if (fen > max) {
			fen = max;
		}

		// keep whole yuan only
		String strMoney = StringUtils.formatNumber(fen / 100.0, "0.00");
		String[] parts = strMoney.split("\\.", -1);
		fen = Long.parseLong(parts[0]) * 100;
		return fen;
	}

	/**
	 * Stores the clamped fen in payState.amount and returns the display text. multiplier serves
	 * only as a lower bound here.
	 */
	public String normalizeAmount(String s) {
		long fen;
		try {
			fen = StringUtils.toMoneyFen(s);
		} catch (Exception ex) {
			// For text that can't be parsed, product codes below 100 fall back to the fee returned
			// by the last query, and others fall back to 0, which the lower bound then raises.
			if (project.product.code < 100)
				fen = payState.config.feeMoney; // 根据查询的基数确定默认值
			else
				fen = 0;
		}
		if (fen < payState.multiplier) {
			fen = payState.multiplier;
		}
		if (fen > payState.limit) {
			fen = payState.limit;
		}
		s = StringUtils.formatNumber(fen / 100.0, "0.00");
		// Category "N" keeps whole yuan only. With multiplier 1000 and input "5", 500 is raised to
		// 1000, which gives "10.00", or "10" when the category is N.
		if ("N".equals(project.product.category)) {
			String[] parts = s.split("\\.", -1);
			fen = Long.parseLong(parts[0]) * 100;
			s = parts[0];
		}
		payState.amount = fen;
		return s;
	}

	public int queryBill(String validateInput) {
		int result = 0;
		FepRecvData recvData = null;
		try {
			ApiClient api = ApiClient.InstanceHolder.getInstance();

			// These stay empty for fee types the switch does not list, so no request is sent and
			// the null check below records a failure and returns 0.
			String protocol = "";
			String method = "";
			String customParams = "";

			FeeType feeType = project.product;
			String feeAddr = project.selectedGroupName;
			String feeSubCode = project.selectedOptionName;
			String userId = payState.config.target.userId;
			String userName = payState.config.target.inputUserName;

			switch (feeType) {
				case FEE_MOBILE:
					protocol = "2.1.6";
					method = "/open/queryPhone";
					customParams = "feeCode=" + feeSubCode + "&";
					break;

				case FEE_WATER: // 2.1.1-查询水费信息
					protocol = "2.1.1";
					method = "/open/queryWater";
					break;

				case FEE_ELECTRIC: // 2.1.4-查询电费信息结构定义
					protocol = "2.1.4";
					method = "/open/queryElectric";
					break;

				case FEE_GAS: // 2.1.5-查询燃气费
					protocol = "2.1.5";
					method = "/open/queryGas";
					break;

				case FEE_PHONE: // 2.1.7-查询固话费(固定电话)
					protocol = "2.1.7";
					method = "/open/queryFixedTel";
					break;

				case FEE_INTERNET: // 2.1.9-查询网络费
					protocol = "2.1.9";
					method = "/open/queryBroadband";
					customParams = "feeCode=" + feeSubCode + "&";
					break;

				case FEE_CATV: // 2.1.96-查询有线电视费用结构
					protocol = "2.1.96";
					method = "/account/queryCableTV";
					customParams = "feeCode=" + feeSubCode + "&";
					break;
			}

			if (!method.isEmpty()) {
				api.loginTime = null;
				String params = customParams + "feeAddr=" + feeAddr //
					+ "&userId=" + userId //
					+ "&randCode=" + validateInput //
					+ "&userName=" + userName;
				recvData = api.requestWithToken(protocol, method, params);
			}

			if (recvData == null) {
				payState.addEntry("查询执行失败!", "t");
				return result;
			}

			result = recvData.getResult();
			if (result != 1) {
				payState.addEntry(recvData.getInfo(), recvData.getInfoDispMode());
				return result;
			}
			// getString throws when lsh is missing; the outer catch then records an error and
			// returns 0.
			payState.remark = recvData.getBase().getString("lsh");
			payState.config.queryLsh = payState.remark;
			payState.config.queryTime = StringUtils.getCurrDateTime();
			payState.config.balanceMoney = JsonUtils.getString(recvData.getBase(), "balance", "");
			// Kept for normalizeAmount, which uses it as the default amount for product codes
			// below 100.
			payState.config.feeMoney = JsonUtils.getInt(recvData.getBase(), "fee", 0);

			payState.config.setQueryResult(recvData.getJsonString());
			payState.config.target.setUid(AccountManager.getInstance().getLoginId());
			payState.config.target.setAreaCode(project.selectedGroupName);
			payState.config.target.setFeeSubCode(project.selectedOptionName);
			payState.config.target.setUserName(JsonUtils.getString(recvData.getBase(), "userName", ""));
			payState.config.target.setAddr(JsonUtils.getString(recvData.getBase(), "addr", ""));

			// 最小充值基数和最大充值额
			long[] feeRange = parseRange(recvData.getBase().getString("preFee"));
			// getString throws if preFee is absent, so such a response reaches the outer catch
			// after the config fields above have already been written.
			payState.multiplier = feeRange[0];
			payState.limit = feeRange[1];

			// If payState is not a FeeOrder, the cast throws and the inner catch skips the details
			// table without failing the query.
			try {
				FeeOrder detailsState = (FeeOrder) payState;
				detailsState.details.clear();
				if (recvData.getrCount() > 0) {
					int cCount = recvData.getcCount();
					JSONObject line;
					SparseArray<String> headers;
					for (int i = 0; i < recvData.getrCount(); i++) {
						line = recvData.getData().getJSONObject(i);
						headers = new SparseArray<String>();
						// Each row is a JSON object keyed "1" to "cCount". For cCount 3, keys 1, 2
						// and 3 become SparseArray entries in column order.
						for (int c = 1; c <= cCount; c++) {
							headers.append(c, line.getString(String.valueOf(c)));
						}
						detailsState.details.add(headers);
					}
				}
			} catch (Exception ex) {
			}

			// An empty serial number turns a server success into result 0, and nothing is saved.
			if (StringUtils.isNotEmpty(payState.remark)) {
				DbManager.getInstance().saveUserFee(payState.config.target);
				DbManager.getInstance().saveFeeOrder(payState.config);
			} else {
				result = 0;
				toaster.setValue("查询失败!");
			}
		} catch (Exception ex) {
			payState.addEntry("查询执行出错!", "t");
			result = 0;
		}
		return result;
	}

	/**
	 * The amount is in fen. On success the value returned is the result of
	 * PayAccounts.loadAccounts, not the server's code.
	 */
	public int paySubscribe(long amount) {
		int result = 0;
		try {
			ApiClient api = ApiClient.InstanceHolder.getInstance();

			String protocol = "2.1.18";
			String method = "/account/getSubscribeDate";

			String feeAddr = project.selectedGroupName;
			String userId = payState.config.target.userId;
			String userName = payState.config.target.inputUserName;
			String phoneNo = payState.config.target.phone;

			String params = "feeAddr=" + feeAddr //
				+ "&cardNum=" + userId //
				+ "&uName=" + userName //
				+ "&uLinkPhone=" + phoneNo //
				+ "&payFee=" + amount;
			FepRecvData recvData = api.requestWithToken(protocol, method, params);
			if (recvData == null) {
				result = 0;
				payState.addEntry("查询执行失败！", "t");
			} else {
				result = recvData.getResult();
				if (result == 1) {
					payState.remark = recvData.getBase().getString("lsh");
					payState.config.queryLsh = payState.remark;
					payState.config.queryTime = StringUtils.getCurrDateTime();
					payState.config.setQueryResult(recvData.getJsonString());
					payState.config.target.setUid(AccountManager.getInstance().getLoginId());
					payState.config.target.setAreaCode(project.selectedGroupName);
					payState.config.target.setFeeSubCode(project.selectedOptionName);
					// The minimum is fixed at 1000 fen; the maximum comes from the server, or
					// 500000 when maxFeeMoney is absent.
					payState.multiplier = 1000;
					payState.limit = JsonUtils.getInt(recvData.getBase(), "maxFeeMoney", 500000);

					// Only a FeeTransfer bill passes this cast; any other bill throws into the
					// outer catch after the fields above are set.
					FeeTransfer transferState = (FeeTransfer) payState;
					transferState.note = JsonUtils.getString(recvData.getBase(), "tipInfo", "");

					// Passes the fen amount as a yuan string, so 2550 becomes "25.5". This clamps
					// payState.amount, while config.payMoney below keeps the amount as requested.
					normalizeAmount(String.valueOf(amount / 100.0));
					PayAccounts.InstanceHolder.getInstance().setBill(payState);

					payState.config.setPayResult(recvData.getJsonString());
					payState.config.payMoney = amount;

					// Base entries "1" to "rCount" each hold "mode,account". An entry without a
					// comma splits into one part, so parts[1] throws and the whole call ends in
					// the outer catch.
					int rCount = recvData.getBase().getInt("rCount");
					String[] parts;
					for (int i = 1; i <= rCount; i++) {
						parts = recvData.getBase().getString(String.valueOf(i)).split(",", -1);
						PayAccounts.InstanceHolder.getInstance().putPayModeAccount(parts[0], parts[1]);
					}

					// Name rows are optional: a failure here is ignored, and loadAccounts still
					// runs.
					try {
						if (recvData.getrCount() > 0) {
							for (int i = 0; i < recvData.getrCount(); i++) {
								parts = recvData.getData().getString(i).split(",", -1);
								PayAccounts.InstanceHolder.getInstance().putAccountName(parts[0], parts[1]);
							}
						}
					} catch (Exception ex) {
					}
					result = PayAccounts.InstanceHolder.getInstance().loadAccounts();

					// The target and the order are saved only on this success path.
					DbManager.getInstance().saveUserFee(payState.config.target);
					DbManager.getInstance().saveFeeOrder(payState.config);
				} else {
					payState.addEntry(recvData.getInfo(), recvData.getInfoDispMode());
				}
			}

		} catch (Exception ex) {
			payState.addEntry("查询执行出错！", "t");
			result = 0;
		}
		return result;
	}

	/**
	 * Follows paySubscribe, but sends the user id as the card serial number and adds the tip as an
	 * entry instead of a transfer note. It has no cast, so any bill type works.
	 */
	public int applyElectricWallet(long amount) {
		int result = 0;
		try {
			ApiClient api = ApiClient.InstanceHolder.getInstance();

			String protocol = "2.1.22";
			String method = "/account/applyElecWallet";

			String userId = payState.config.target.userId;

			String params = "cardSeriNo=" + userId //
				+ "&payFee=" + amount;
			FepRecvData recvData = api.requestWithToken(protocol, method, params);
			if (recvData == null) {
				result = 0;
				payState.addEntry("申请执行失败！", "t");
			} else {
				result = recvData.getResult();
				if (result == 1) {
					JSONObject base = recvData.getBase();
					payState.remark = base.getString("lsh");
					payState.config.queryLsh = payState.remark;
					payState.config.queryTime = StringUtils.getCurrDateTime();
					payState.config.setQueryResult(recvData.getJsonString());
					payState.config.target.setUid(AccountManager.getInstance().getLoginId());
					payState.config.target.setAreaCode(project.selectedGroupName);
					payState.config.target.setFeeSubCode(project.selectedOptionName);
					// The 100 fen minimum here, with the server limit, bounds what normalizeAmount
					// stores in payState.amount.
					payState.multiplier = 100;
					payState.limit = JsonUtils.getInt(base, "maxFeeMoney", 500000);

					payState.addEntry(JsonUtils.getString(base, "tipInfo", ""), "t");

					normalizeAmount(String.valueOf(amount / 100.0));
					PayAccounts.InstanceHolder.getInstance().setBill(payState);

					payState.config.setPayResult(recvData.getJsonString());
					payState.config.payMoney = amount;

					int rCount = base.getInt("rCount");
					String[] parts;
					for (int i = 1; i <= rCount; i++) {
						parts = base.getString(String.valueOf(i)).split(",", -1);
						PayAccounts.InstanceHolder.getInstance().putPayModeAccount(parts[0], parts[1]);
					}

					try {
						if (recvData.getrCount() > 0) {
							for (int i = 0; i < recvData.getrCount(); i++) {
								parts = recvData.getData().getString(i).split(",", -1);
								PayAccounts.InstanceHolder.getInstance().putAccountName(parts[0], parts[1]);
							}
						}
					} catch (Exception ex) {
					}
					result = PayAccounts.InstanceHolder.getInstance().loadAccounts();

					DbManager.getInstance().saveUserFee(payState.config.target);
					DbManager.getInstance().saveFeeOrder(payState.config);
				} else {
					payState.addEntry(recvData.getInfo(), recvData.getInfoDispMode());
				}
			}

		} catch (Exception ex) {
			payState.addEntry("申请执行出错！", "t");
			result = 0;
		}
		return result;
	}

	/**
	 * Lifetime of the cached price list, in seconds.
	 */
	private static final int itemLifeSecs = 100;
	/**
	 * A flat list where each PriceItem(0) is a header row followed by its products: type 2 for
	 * phone credit, type 1 for data.
	 */
	public List<PriceItem> items = new ArrayList<PriceItem>();
	/**
	 * Set only when a load leaves items in the list, so an empty or failed load is retried on the
	 * next call.
	 */
	private Date lastLoadTime = null;

	public boolean hasItems() {
		return items != null && items.size() > 0;
	}

	/** 判断数据是否需要刷新(默认100秒为1个有效时间期) */
	public boolean needsRefresh() {
		if (lastLoadTime == null) {
			return true;
		}

		// Integer seconds since the last load: after 99.9 s the result is 99, with no refresh;
		// after 100 s a refresh is due.
		long damp = (new Date().getTime() - lastLoadTime.getTime()) / 1000;

		return damp >= itemLifeSecs;
	}

	/**
	 * Returns 3 when not logged in, 1 for a cache hit or after any load without an exception (even
	 * one where the server refused), and 0 on an exception.
	 */
	public int loadRechargeProducts() {
		if (!AccountManager.getInstance().isLoggedIn()) {
			toaster.setValue("请先登录!");
			return 3;
		}

		int result = 1;
		if (!needsRefresh()) {
			return result;
		}

		try {
			// Clearing first means an exception mid-load leaves a partial list, and lastLoadTime
			// is not updated.
			items.clear();
			int rCount, pos;
			String[] parts;
			PriceItem item;
			FepRecvData recvData;
			JSONObject base;

			// 2: 话费产品
			recvData = ApiClient.InstanceHolder.getInstance().querySaleList(2);
			if (recvData != null && recvData.getResult() == 1) {
				base = recvData.getBase();
				rCount = base.getInt("rCount");
				if (rCount > 0) {
					// 添加分组行
					item = new PriceItem(0);
					// The header row has only a description, which the list shows as the title of
					// the phone-credit section.
					item.description = "充话费";
					items.add(item);

					// 添加子项
					for (int i = 1; i <= rCount; i++) {
						// Each entry is "name,description,price". With fewer than three fields,
						// parts[2] throws into the outer catch.
						parts = base.getString(String.valueOf(i)).split(",", -1);
						item = new PriceItem(2);
						item.name = parts[0];
						item.description = parts[1];
						item.price = parts[2];
						// Products whose priceFen is not above zero are skipped.
						if (item.priceFen() > 0) {
							items.add(item);
						}
					}
					// The phone header sits alone at index 0 when no product was kept, so it is
					// removed.
					if (items.size() == 1) {
						items.clear();
					}
				}
			}

			// 1: 流量产品
			recvData = ApiClient.InstanceHolder.getInstance().querySaleList(1);
			if (recvData != null && recvData.getResult() == 1) {
				base = recvData.getBase();
				rCount = base.getInt("rCount");
				if (rCount > 0) {
					// pos records where the data header goes, so it can be removed alone if no
					// data product follows it.
					pos = items.size();

					// 添加分组行
					item = new PriceItem(0);
					item.description = "充流量";
					items.add(item);

					// 添加子项
					for (int i = 1; i <= rCount; i++) {
						parts = base.getString(String.valueOf(i)).split(",", -1);
						item = new PriceItem(1);
						item.name = parts[0];
						item.description = parts[1];
						item.price = parts[2];
						if (item.priceFen() > 0) {
							items.add(item);
						}
					}
					if (items.size() == pos + 1) {
						items.remove(pos);
					}
				}
			}

			// A refresh that yields nothing does not start the cache period.
			if (items.size() > 0) {
				lastLoadTime = new Date();
			}
		} catch (Exception ex) {
			toaster.setValue("执行\"查询充值产品\"出错!");
			result = 0;
		}
		return result;
	}

	public int applyRecharge() {
		int result = 0;
		try {
			ApiClient api = ApiClient.InstanceHolder.getInstance();

			String protocol = "2.1.100";
			String method = "/account/applyRechargeMoney";

			String userPhoneNo = payState.config.target.userId;

			// The recharge item picked on the FeeCharge bill supplies tid and lsh. A bill of
			// another type throws into the outer catch.
			String params = "tid=" + ((FeeCharge) payState).feeItem.type //
				+ "&lsh=" + ((FeeCharge) payState).feeItem.name //
				+ "&phone=" + userPhoneNo;
			FepRecvData recvData = api.requestWithToken(protocol, method, params);

			if (recvData == null) {
				payState.addEntry("申请执行失败！", "t");
				result = 0;
			} else {
				result = recvData.getResult();
				if (result == 1) {
					JSONObject base = recvData.getBase();
					payState.remark = base.getString("lsh");
					payState.config.queryLsh = payState.remark;
					payState.config.queryTime = StringUtils.getCurrDateTime();
					// The item's summary is stored as the query result, in place of the response
					// JSON.
					payState.config.setQueryResult(((FeeCharge) payState).feeItem.summary());
					payState.config.target.setUid(AccountManager.getInstance().getLoginId());
					payState.config.target.setAreaCode(project.selectedGroupName);
					payState.config.target.setFeeSubCode(project.selectedOptionName);
					payState.multiplier = 1;
					payState.limit = 500000;

					payState.addEntry(JsonUtils.getString(base, "tipInfo", ""), "t");

					// The amount is fixed to the item price and is not passed through
					// normalizeAmount, so the multiplier and limit set just above do not change
					// it.
					payState.amount = ((FeeCharge) payState).feeItem.priceFen();
					PayAccounts.InstanceHolder.getInstance().setBill(payState);

					payState.config.setPayResult(recvData.getJsonString());
					payState.config.payMoney = ((FeeCharge) payState).feeItem.priceFen();

					int rCount = base.getInt("rCount");
					String[] parts;
					for (int i = 1; i <= rCount; i++) {
						parts = base.getString(String.valueOf(i)).split(",", -1);
						PayAccounts.InstanceHolder.getInstance().putPayModeAccount(parts[0], parts[1]);
					}

					try {
						if (recvData.getrCount() > 0) {
							for (int i = 0; i < recvData.getrCount(); i++) {
								parts = recvData.getData().getString(i).split(",", -1);
								PayAccounts.InstanceHolder.getInstance().putAccountName(parts[0], parts[1]);
							}
						}
					} catch (Exception ex) {
					}
					result = PayAccounts.InstanceHolder.getInstance().loadAccounts();

					DbManager.getInstance().saveUserFee(payState.config.target);
					DbManager.getInstance().saveFeeOrder(payState.config);
				} else {
					payState.addEntry(recvData.getInfo(), recvData.getInfoDispMode());
				}
			}
		} catch (Exception ex) {
			payState.addEntry("申请执行出错！", "t");
			result = 0;
		}
		return result;
	}
}
