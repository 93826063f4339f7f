/*
 * Describes one executive profile: a name, a position, a description and an avatar drawable
 * resource id. create() builds a fixed list of five such profiles from literal text and R.drawable
 * ids.
 */
package com.valranor.android.core.objects;

import com.valranor.android.core.R;

import java.util.ArrayList;
import java.util.List;

public class CLevelObj {

    public String name;
    public String position;
    public String description;
    public int avatar;

    /**
     * The avatar resource id comes first, then the three text fields. The constructor stores each
     * argument as given, without checks.
     */
    public CLevelObj(int avatar,String name, String position, String description) {
        this.name = name;
        this.position = position;
        this.description = description;
        this.avatar = avatar;
    }

    /**
     * Each call returns a new mutable ArrayList. The drawable ids are compile-time resources, so
     * removing one of those images breaks the build.
     */
    public static List<CLevelObj> create(){
        List<CLevelObj> list = new ArrayList<>();
        CLevelObj ceo = new CLevelObj(R.drawable.ceo_getty_goh,"Marcus Lee Wei-Jun（李伟俊）","（执行董事、首席执行官）","李伟俊先生是CoAssets（可爱财）的首席执行官及创办人之一。他持有建筑学士学位和新加坡国立大学的房地产管理硕士学位。成立CoAssets 前，他在2008年创办了优势资产有限公司（Ascendant Assets Pte Ltd），是一家为新加坡房地产经纪人提供专业调研的咨询服务公司。他已出版3本关于地产投资的书籍，并定期受邀参加主流媒体新闻交流会，如华尔街日报。");
        CLevelObj coo = new CLevelObj(R.drawable.dr_seh,"Dr Lim Kok Meng（林国明博士）","（执行董事、首席技术官）","林国明博士是CoAsssets的创立人之一。他拥有伦敦大学帝国理工学院的学士学位和麻省理工学院的博士学位。他曾在因特尔公司工作六年，负责管理日本和台湾的供应商。他部署并管理供应商的大数据门户，实现生产数据快速交换和实时报道。在CoAsssets，林国明博士负责产品和IT体系结构设计。");
        CLevelObj cio = new CLevelObj(R.drawable.nicholas,"Tan Boon Hock, Edward","（独立非执行董事、主席）","陈文华先生曾是澳大利亚证券交易所的首席顾问。他有十年的上市合规和公司管理经验。作为澳洲证券交易所澳大利亚矿业联合会组织的活跃人物之一，陈文华先生监管着拥有超过一百家公司挂牌的澳洲证券交易所。陈文华先生拥有澳大利亚管理学院的商科学士学位和西澳大利亚大学的工商管理学硕士学位。");
        CLevelObj cfo = new CLevelObj(R.drawable.daniel,"Peter Brown","（独立非执行董事、公司秘书）","彼得.布朗毕业于澳大利亚管理学院，专业是金融和公司管理。他具备初级和次级资本市场专业知识，参与和组织过多家公司首次公开募股和资金筹措。彼得目前是弗雷泽伦奇金属集团有限公司（Fraser Range Metals Group Ltd）和塔鲁加黄金有限公司（Taruga Gold Limited ）的非执行董事。同时，他还是密涅瓦公司（Minerva Corporate）的董事之一。密涅瓦公司是一家私企顾问公司。布朗先生也曾是纽约能源公司（York Energy NL）的董事之一。");
        CLevelObj csio = new CLevelObj(R.drawable.jeffrey,"Dr Henry Wong","（独立执行董事、公司战略顾问）","黄志远博士毕业于剑桥大学，并获得工程学一等荣誉学位，随后在麻省理工学院获得组织知识与信息技术博士学位。黄志远博士拥有特许金融分析师(CFA)证书，他积极推动企业发展，并受邀在亚洲风险资本周刊、特许金融分析师(CFA)中国协会等组织的会议上担任演讲嘉宾。黄志远博士曾于黄志远博士于2005年加入伟高达，是投资委员会的成员之一，主要负责上海和新加坡地区的业务。目前，他还担任新加坡风险投资协会和新加坡国立大学工程技术管理部门咨询委员会的委员会成员。");
        // The order of these adds is the order in which callers receive the profiles.
        list.add(ceo);
        list.add(coo);
        list.add(cio);
        list.add(cfo);
        list.add(csio);
        return list;
    }
}
