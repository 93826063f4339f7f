/*
 * Checks whether a companion plugin app is installed at a required version, offers to install a
 * bundled copy when it is not, and otherwise launches the plugin's entry activity for a result.
 * start_p2p_plugin drives this: getStateOfAppInstallation picks one of three states.
 * installPluginDialog leads to installPlugin, which copies an APK out of assets into private
 * storage and opens the system installer through a FileProvider URI. startApp tags the bundle with
 * the caller's component and business code, and back2Platform sets a result bundle on an activity
 * and finishes it.
 */
package com.tordeza.p2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 启动环新版本插件工具类，该类用于接入版本的提供与接入方的调试使用
 */
public class StartPluginTools {

	/**
	 * Target package and entry activity, used both by the installation check and by the explicit
	 * launch intent.
	 */
	private static String IPS_P2P_PACKAGE = "com.tordeza.p2p3";
	private static String IPS_P2P_START_INIT = "com.tordeza.p2p3.html5.LogoActivity";

	/**
	 * Business codes that startApp passes to the plugin under the "business" key.
	 */
	public final static String CREATE_ACCT = "CREATE_ACCT";// 开户
	public final static String RECHARGE = "RECHARGE";// 充值
	public final static String WITHDRAWAL = "WITHDRAWAL";// 提现
	public final static String BIDDING = "BIDDING";// 投标
	public final static String CREDIT_ASSIGNMENT = "CREDIT_ASSIGNMENT"; // 债权转让
	public final static String REPAYMENT = "REPAYMENT"; // 债务偿还
	public final static String COMB_BIDDING = "COMB_BIDDING"; // 组合购买
	public final static String COMB_CREDIT_ASSIGNMENT = "COMB_CREDIT_ASSIGNMENT"; // 组合购买

	/**
	 * The three states getStateOfAppInstallation returns and start_p2p_plugin passes back to its
	 * caller.
	 */
	public static final int PLUGIN_NOT_INSTALLED = 0;// 未安装插件
	public static final int PLUGIN_NEED_UPGRADE = 1;// 插件需要更新
	public static final int PLUGIN_IS_AVAILABLE = 2;// 插件可用

	/**
	 * Has the same value 2 as PLUGIN_IS_AVAILABLE, so the two must be told apart by context;
	 * results arrive in the caller's onActivityResult with this code.
	 */
	public static final int START_PLUGIN_REQUEST = 2;// 启动插件的请求码，插件经 back2Platform 回传结果

	/**
	 * 启动了环新版本的插件，并检查插件的安装状态以及插件是否需要更新
	 * 
	 * @param business
	 *            业务编号 如：RECHARGE
	 * @param activity
	 *            Activity对象
	 * @param bundle
	 *            传给插件的数据
	 * @param plugin_version_no
	 *            版本号
	 * @return 插件的安装状态
	 */
	public static int start_p2p_plugin(String business, Activity activity, Bundle bundle, int plugin_version_no) {
		// The state is returned in every branch, so the caller can tell whether a dialog was shown
		// instead of a launch.
		int plugin_state = getStateOfAppInstallation(activity.getPackageManager(), IPS_P2P_PACKAGE, plugin_version_no);
		switch (plugin_state) {
		case PLUGIN_NOT_INSTALLED:
			installPluginDialog(activity, "完成本操作需要安装环迅插件，是否安装？");
			break;
		case PLUGIN_NEED_UPGRADE:
			installPluginDialog(activity, "完成本操作需要更新环迅插件，是否更新？");
			break;
		case PLUGIN_IS_AVAILABLE:
			startApp(business, activity, bundle);
			break;
		default:
			break;
		}
		return plugin_state;
	}

	/**
	 * 	 获取 app 当前状态
	 * 
	 * @param pm
	 *            获取状态的{@linkplain PackageManager 包管理对象}，该对象由
	 *            {@linkplain Activity}对象中获取<br>
	 *            <b>example:</b><br>
	 *            <i>PackageManager pm= activity.getPackageManager();</i>
	 * @param package_name
	 *            获取状态的app所绑定的{@linkplain PackageInfo 包信息对象}的packageName字段
	 * @param version
	 *            获取对应app所需要的的最新版本号；<code>如果当前app已经安装但存在低版本将返回{@linkplain #PLUGIN_NEED_UPGRADE}</code>
	 * 
	 * @return 插件的安装状态
	 */
	public static int getStateOfAppInstallation(PackageManager pm, String package_name, int version) {
		// Scans every installed package, including those the GET_UNINSTALLED_PACKAGES flag adds,
		// and returns on the first whose name package_name ends with. For example, required
		// version 5 against installed versionCode 4 gives PLUGIN_NEED_UPGRADE, and versionCode 5
		// or more gives PLUGIN_IS_AVAILABLE.
		List<PackageInfo> pis = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		String installed_package = null;
		int installed_version = 0;
		for (PackageInfo pi : pis) {
			installed_package = pi.packageName;
			installed_version = pi.versionCode;
			if (package_name.endsWith(installed_package)) {
				if (version <= installed_version) {
					System.out.println("已安装包名：" + installed_package);
					System.out.println("插件已经安装，无需更新可正常交易");
					return PLUGIN_IS_AVAILABLE;
				} else if (version > installed_version) {
					System.out.println("已安装包名：" + installed_package);
					System.err.println("插件已经安装，但插件需要更新");
					return PLUGIN_NEED_UPGRADE;
				}

			}
		}
		System.err.println("未安装插件，需要安装插件后才能交易");
		return PLUGIN_NOT_INSTALLED;
	}

	/**
	 * 回调数据给调用的app
	 * 
	 * @param result_code
	 *            结果码
	 * @param activity
	 *            Activity对象
	 * @param package_name
	 *            调用方的包名
	 * @param activity_name
	 *            带有包名的调用方{@linkplain Activity}的名称
	 * @param bundle
	 *            luggage
	 * @return 0 : 出错l
	 * 
	 *         2 ： 好的
	 */
	public static int back2Platform(int result_code, Activity activity, String package_name, String activity_name, Bundle bundle) {
		// Any exception, including ActivityNotFoundException, returns 0; otherwise the activity is
		// finished with the result and 2 is returned. setClassName only names a component inside
		// the result intent; it starts nothing.
		try {
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClassName(package_name, activity_name);
			activity.setResult(result_code, intent);
			activity.finish();
		} catch (Exception e) {
			if (e instanceof ActivityNotFoundException)
				System.err.println("找不到对应Activity");
			return 0;
		}
		return 2;

	}

	/**
	 * 启动插件
	 * 
	 * @param business
	 *            业务编号 如：RECHARGE
	 * @param activity
	 *            Activity对象
	 * @param bundle
	 *            封装进指定的信息流
	 */
	public static void startApp(String business, Activity activity, Bundle bundle) {
		// The caller's Bundle itself gains the startComponent and business keys, since it is
		// changed in place before being copied into the intent.
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName cn = activity.getComponentName();
		bundle.putParcelable("startComponent", cn);
		bundle.putString("business", business);
		intent.putExtras(bundle);
		intent.setComponent(new ComponentName(IPS_P2P_PACKAGE, IPS_P2P_START_INIT));
		activity.startActivityForResult(intent, START_PLUGIN_REQUEST);

	}

	/**
	 * 提示框
	 */
	public static void installPluginDialog(final Context context, String message) {
		// The confirm-labelled button is registered as the negative one and runs installPlugin;
		// the other only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				installPlugin(context);
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Views are looked up only after show(), since the dialog's content is created by then;
		// the message and both buttons are found by platform ids and restyled to black on white.
		TextView tv = dialog.findViewById(context.getResources().getIdentifier("android:id/message", null,
				null));
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv.setTextColor(Color.BLACK);
		Button left = dialog.findViewById(context.getResources().getIdentifier("android:id/button1", null,
				null));
		left.setBackgroundColor(Color.WHITE);
		left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		left.setTextColor(Color.BLACK);
		Button right = dialog.findViewById(context.getResources().getIdentifier("android:id/button2", null,
				null));
		right.setBackgroundColor(Color.WHITE);
		right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		right.setTextColor(Color.BLACK);
	}

	public static boolean installPlugin(Context context) {
		String path = context.getFilesDir().getPath() + "/ips_p2p.apk";// 应用私有目录，其他应用无法改写
		AssetManager am = context.getAssets();// 获得该应用的AssetManager
		try {
			// Copies the bundled APK in 1 KB chunks into the private files directory. Any failure
			// while copying or launching is printed and returns false, while true means only that
			// the installer screen was started.
			InputStream is = am.open("ips_p2p.apk");
			System.out.println(path);
			OutputStream os = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.flush();
			os.close();
			is.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The file is exposed as a FileProvider content URI with read permission granted,
			// because the installer cannot open the app's private files directory directly.
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.valranor.android.fileprovider", new File(path)),
					"application/vnd.android.package-archive");	// 安装程序
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
