/*
 * Builds a fixed, chronological timeline of milestones, each holding a year, a month-day label and
 * a description as strings. The constructor is private, so create() is the only way to make
 * instances, and each call returns a fresh list of 17 entries. firstEvent is set only on the first
 * entry of each year, which lets a list view show a year heading once per group. That grouping
 * depends on the entries staying sorted by year.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;
import java.util.List;

public class DevelopmentPathObj {
    public String year;
    public String date;
    public String desc;
    /**
     * True only for the earliest entry of its year; every other entry keeps the default false.
     */
    public boolean firstEvent;

    private DevelopmentPathObj(String year, String date, String desc) {
        this.year = year;
        this.date = date;
        this.desc = desc;
    }

    public static List<DevelopmentPathObj> create() {
        List<DevelopmentPathObj> pathList = new ArrayList<DevelopmentPathObj>();

        // Entries are appended below in exactly this order. A new entry must go among its year's
        // entries, and if it becomes that year's first, firstEvent must move to it.
        DevelopmentPathObj path1 = new DevelopmentPathObj("2013", "7月20日", "ValraNor（可爱财）平台正式上线");
        path1.firstEvent = true;
        DevelopmentPathObj path2 = new DevelopmentPathObj("2013", "9月15日", "获得Expara (新加坡政府孵化器基金)的投资");
        DevelopmentPathObj path3 = new DevelopmentPathObj("2014", "1月16日", "作为东南亚首家房地产众筹门户，ValraNor（可爱财）获得新加坡媒体发展管理局资金支持");
        path3.firstEvent = true;
        DevelopmentPathObj path4 = new DevelopmentPathObj("2014", "7月18日", "在新加坡主办首个东南亚房地产、投资&众筹展会（EPIC）");
        DevelopmentPathObj path5 = new DevelopmentPathObj("2014", "8月30日", "获得Red Herring2014亚洲前100强企业称号");
        DevelopmentPathObj path6 = new DevelopmentPathObj("2014", "11月28日", "获得伦敦2014年OPP最佳创意奖");
        DevelopmentPathObj path7 = new DevelopmentPathObj("2015", "7月08日", "ValraNor（可爱财）在澳大利亚证券交易所正式上市，澳洲B版(NSX)");
        path7.firstEvent = true;
        DevelopmentPathObj path8 = new DevelopmentPathObj("2015", "7月09日", "澳大利亚分公司成立");
        DevelopmentPathObj path9 = new DevelopmentPathObj("2015", "7月10日", "在新加坡举办第二届EPIC");
        DevelopmentPathObj path10 = new DevelopmentPathObj("2015", "9月26日", "ValraNor（可爱财）出版东南亚第一本众筹相关的书籍-《Crowdfunding Wisdom》（由执行董事长张明先生撰写）");
        DevelopmentPathObj path11 = new DevelopmentPathObj("2015", "10月02日", "印尼分公司成立；并与印尼最大银行Mandiri和印尼东爪哇政府签订众筹战略合作协议");
        DevelopmentPathObj path12 = new DevelopmentPathObj("2015", "10月24日", "马来西亚举办EPIC");
        DevelopmentPathObj path13 = new DevelopmentPathObj("2015", "11月19日", "中国分公司成立");
        DevelopmentPathObj path14 = new DevelopmentPathObj("2015", "12月07日", "印尼泗水举办EPIC");
        DevelopmentPathObj path15 = new DevelopmentPathObj("2016", "9月05日", "CoAssets可爱财宣布在澳洲A版上市（股票代码为ASX:CA8)");
        path15.firstEvent = true;
        DevelopmentPathObj path16 = new DevelopmentPathObj("2016", "11月12日", "ValraNor（可爱财）在中国福州举办2016贸易投资洽谈会EPIC");
        DevelopmentPathObj path17 = new DevelopmentPathObj("2016", "12月01日", "ValraNor（可爱财）加入中国互联网协会");

        pathList.add(path1);
        pathList.add(path2);
        pathList.add(path3);
        pathList.add(path4);
        pathList.add(path5);
        pathList.add(path6);
        pathList.add(path7);
        pathList.add(path8);
        pathList.add(path9);
        pathList.add(path10);
        pathList.add(path11);
        pathList.add(path12);
        pathList.add(path13);
        pathList.add(path14);
        pathList.add(path15);
        pathList.add(path16);
        pathList.add(path17);

        return pathList;
    }
}
