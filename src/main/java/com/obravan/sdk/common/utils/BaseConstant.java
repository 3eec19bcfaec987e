package com.obravan.sdk.common.utils;

/**
 * Shared string keys for exchanged fields, plus channel identifiers and identifier prefixes.
 * Interface fields are implicitly public static final, so each String literal here is a
 * compile-time constant inlined into every class that reads it, and changing one needs those
 * classes recompiled. RYQPS_CHANNEL_ID differs: it is typed Object and set by a method call, so it
 * is read at run time and can't serve as a switch case label.
 */
public interface BaseConstant {
    /**
     * Keys match as exact, case-sensitive strings, so these short values must agree with the other
     * side character for character.
     */
    String RESULT_CODE = "rc";
    String DATA = "data";
    String EXT_INFO = "ext";
    /** 用户信息 **/
    String USERNAME = "u";
    String UID = "uid";
    String IS_REG = "isreg";
    /** 第三方 **/
    String THIRD_UID = "t_uid";
    String THIRD_UNAME = "t_uname";
    String THIRD_UNICK = "t_unick";
    String THIRD_USEX = "t_usex";
    String THIRD_UAVATAR = "t_uavatar";
    /**
     * "token" is a separate key from "refresh_token" and "access_token"; the three never collide.
     */
    String QQ_MIDAS_TOKEN = "token";
    String QQ_MIDAS_URL_PARAM = "url_params";
    String REFRESHTOKEN = "refresh_token";
    String ACCESSTOKEN = "access_token";
    /** 配置信息 **/
    String GAME_CONFIG = "config";
    /** 支付宝数据 **/
    String ALIPAY_PARAM = "ap";
    /** 订单号 **/
    String ORDERNO = "oid";

    /**
     * ----------------------------------------------------------------------------------------------------------------------
     * 游戏渠道ID
     * ----------------------------------------------------------------------------------------------------------------------
     */

    String BASE_CHANNEL_PREFIX = "18";

    /**
     * Full channel IDs here mostly end in "_a", while the *_PREFIX values mostly carry no suffix,
     * so they can only match by leading characters rather than by equality.
     */
    String TIANYI_UC_CHANNEL_ID = "tyuc_a";

    String TIANYI_MEIZU_CHANNEL_ID = "tymz_a";

    String TIANYI_WDJ_CHANNEL_ID = "tywdj_a";

    String TIANYI_CPS_CHANNEL_ID_PREFIX = "tyc";

    String TIANYI_KX_CPS_CHANNEL_ID_PREFIX = "tkxc";

    String TIANYI_KX_XLJ_CHANNEL_ID_PREFIX = "tkxxlj_a";

    String TY_QN_CHANNEL_ID = "tyqn_a";

    String TY_JS_CHANNEL_ID = "tyjs_a";

    String TY_HUAWEI_CHANNEL_ID = "tyhw_a";

    String TY_KUYU_CHANNEL_ID = "tyky_a";

    String TY_KUGOU_CHANNEL_ID = "tykg_a";

    String TY_2345_CHANNEL_ID = "ty2345_a";

    String LS_CHANNEL_ID = "ls_a";

    String LSDDZ_CHANNEL_ID = "lsddz_a";

    /**
     * Most HY values start with "hyjj", but the QQ entries use "hyklq" and the QM entries "hyqm",
     * so "hyjj" alone does not cover the group.
     */
    String HY_MM_CHANNEL_ID_PREFIX = "hyjjmm";

    String HY_QM_VIVO_CHANNEL_ID = "hyqmv_a";

    String HY_QM_HUAWEI_CHANNEL_ID = "hyqmhw_a";

    String HY_TG_CHANNEL_ID = "hyjjtg_a";

    String HY_VIVO_CHANNEL_ID = "hyjjv_a";

    String HY_HUAWEI_CHANNEL_ID = "hyjjhw_a";

    String HY_MI_CHANNEL_ID = "hyjjmi_a";

    String HY_MGTV_CHANNEL_ID = "hyjjmg_a";

    String HY_OPPO_CHANNEL_ID = "hyjjo_a";

    /**
     * The digit after "q" maps to stores the same way in the HY, OG, LX and BW groups: YYB is 1,
     * GJ is 2, LLQ is 3, listed here out of numeric order.
     */
    String HY_QQ_GJ_CHANNEL_ID = "hyklq2_a";

    String HY_QQ_LLQ_CHANNEL_ID = "hyklq3_a";

    String HY_QQ_YYB_CHANNEL_ID = "hyklq1_a";

    String HY_MEITU_CHANNEL_ID = "hyjjmt_a";

    String HY_META_CHANNEL_ID = "hyjjmeta_a";

    String HY_NOKIA_CHANNEL_ID = "hyjjnokia_a";

    String HY_2345_CHANNEL_ID = "hyjj2345_a";

    String HY_LHH_CHANNEL_ID = "hyjjlhh_a";

    /**
     * Holds a String at run time, so equals against a String matches, but code needing a String
     * type must cast it.
     */
    Object RYQPS_CHANNEL_ID = createRyqpsChannelId();

    String TENCENT_CHANNEL_ID = "tx_a";

    String HUAWEI_CHANNEL_ID = "hw_a";

    String OPPO_CHANNEL_ID = "oppo_a";

    String LENOVO_CHANNEL_ID = "lx_a";

    String SOHU_CHANNEL_ID = "sohu_a";

    String KUWO_CHANNEL_ID = "kuwo_a";

    String QH360_CHANNEL_ID = "360_a";

    String JINLI_CHANNEL_ID = "jinli_a";

    String PYW_CHANNEL_ID = "pyw_a";

    String MMY_CHANNEL_ID = "mmy_a";

    String MI_CHANNEL_ID = "miol_a";

    String OPPO_PLD_HL_CHANNEL_ID = "pldo_a";
    String OPPO_PLD_KL_CHANNEL_ID = "pklo_a";

    String TKX_PYW_CHANNEL_ID = "tkxpyw_a";

    String TKX_HUAWEI_CHANNEL_ID = "tkxhw_a";

    String TKX_2345_CHANNEL_ID = "tkx2345_a";

    String TKX_VIVO_CHANNEL_ID = "tkxv_a";

    /**
     * OG values start with "og" followed by sub-groups such as "dj", "tt", "xhl" and "lz"; OGDJ_UC
     * and the OURGAME entries also start with "ogdj".
     */
    String OG_ANZHI_CHANNEL_ID = "ogdjaz_a";

    String OG_HUAWEI_CHANNEL_ID = "ogdjhw_a";

    String OG_UNICOM_CHANNEL_ID = "ogttunicom_a";

    String OG_OPPO_CHANNEL_ID = "ogdjo_a";

    String OG_OPPO_YOUHUA_CHANNEL_ID = "ogdjoy_a";

    String OG_SOUGOU_CHANNEL_ID = "ogdjsg_a";

    String OG_YOUKU_CHANNEL_ID = "ogdjyk_a";

    String OG_MI_CHANNEL_ID = "ogdjbmi_a";

    String OG_KK_CHANNEL_ID = "ogdjkk_a";

    String OG_VIVO_CHANNEL_ID = "ogxhlv_a";

    String OG_WDJ_CHANNEL_ID = "ogdjwdj_a";

    String OG_QQ_YYB_CHANNEL_ID = "ogttq1_a";

    String OG_QQ_GJ_CHANNEL_ID = "ogttq2_a";

    String OG_QQ_LLQ_CHANNEL_ID = "ogttq3_a";

    String OG_QN_CHANNEL_ID = "ogttqn_a";

    String OG_SOHU_CHANNEL_ID = "ogttsh_a";

    String OG_KD_CHANNEL_ID = "ogxhlkd_a";

    String OG_CGB_CHANNEL_ID = "ogdj360g_a";

    String OG_360_CLASSIC_CHANNEL_ID = "ogdj360c_a";

    String OG_ALIYUN_CHANNEL_ID = "ogttalos_a";

    String OG_FOX_CHANNEL_ID = "ogttfox_a";

    String OG_SUOLAN_CHANNEL_ID = "ogttsl_a";

    String OG_COOLPAD_CHANNEL_ID = "ogttkp_a";

    String OG_LZDDZ_BBG_CHANNEL_ID = "oglzbbg_a";

    String OG_LZDDZ_DANGLE_CHANNEL_ID = "oglzdl_a";

    String OG_LZDDZ_SUOLAN_CHANNEL_ID = "oglzsl_a";

    String OGDJ_UC_CHANNEL_ID = "ogdjuc_a";

    String OGLZ_UC_CHANNEL_ID = "oglzuc_a";

    /**
     * The digit after "b" does not name the same store across groups: 91 is "b3" here but "b1" in
     * BAIDU_91 and PLD_BAIDU_91, so no group's mapping can be copied from another.
     */
    String OURGAME_BAIDU_91_CHANNEL_ID = "ogdjb3_a";

    String OURGAME_BAIDU_BY_CHANNEL_ID = "ogdjb2_a";

    String OURGAME_BAIDU_DK_CHANNEL_ID = "ogdjb1_a";

    String OURGAME_BAIDU_TB_CHANNEL_ID = "ogdjb4_a";

    String OURGAME_HUAWEI_CHANNEL_ID = "ogdjhw_a";

    String OURGAME_MEIZU_CHANNEL_ID = "ogdjmz_a";

    String HDQ_BAIDU_1_CHANNEL_ID = "hdqb1_a";
    String HDQ_BAIDU_2_CHANNEL_ID = "hdqb2_a";
    String HDQ_FYDW_HUAWEI_CHANNEL_ID = "hdqfyhw_a";
    String HDQ_HUAWEI_CHANNEL_ID = "hdqhw_a";
    String HDQ_MI_CHANNEL_ID = "hdqmi_a";
    String HDQ_OPPO_CHANNEL_ID = "hdqo_a";
    String HDQ_VIVO_CHANNEL_ID = "hdqv_a";

    // 华为渠道
    String LZ_HUAWEI_CHANNEL_ID = "lzdjbhw_a";
    // Vivo渠道
    String LZ_VIVO_CHANNEL_ID = "lzdjbv_a";

    // 百度
    String BAIDUONLINE_CHANNEL_ID = "bdo_a";

    String BAIDU_91_CHANNEL_ID = "b1_a";

    String BAIDU_BY_CHANNEL_ID = "b2_a";

    String BAIDU_DK_CHANNEL_ID = "b3_a";

    String BAIDU_TB_CHANNEL_ID = "b4_a";

    String PLD_BSJ_CHANNEL_ID = "pldbsj_a";

    String PLD_HTC_CHANNEL_ID = "pldhtc_a";

    /**
     * "pldhw_1" and PLD_HUAWEI's "pldhw_a" differ only after the underscore, so a
     * leading-characters match on "pldhw" catches both.
     */
    String PLD_HUAWEI_AD_1_CHANNEL_ID = "pldhw_1";

    String PLD_HUAWEI_CHANNEL_ID = "pldhw_a";

    String PLD_LENOVO_CHANNEL_ID = "pldlx_a";

    String PLD_TCL_CHANNEL_ID = "pldtcl_a";

    String PLD_MI_CHANNEL_ID = "pldmi_a";

    String PLD_VIVO_CHANNEL_ID = "pldv_a";

    String PLD_WDJ_CHANNEL_ID = "pldw_a";

    String PLD_DT_CHANNEL_ID = "plddt_a";

    String PLD_BAIDU_91_CHANNEL_ID = "pldb1_a";

    String PLD_BAIDU_BY_CHANNEL_ID = "pldb2_a";

    String PLD_BAIDU_DK_CHANNEL_ID = "pldb3_a";

    String PLD_BAIDU_TB_CHANNEL_ID = "pldb4_a";

    String PLD_QL_HUAWEI_CHANNEL_ID = "pldqlhw_a";

    String PLD_360_CHANNEL_ID = "pld360_a";

    String PLD_PYW_CHANNEL_ID = "pldpyw_a";

    String PLD_NUBIA_CHANNEL_ID = "pldnba_a";

    String PLD_TTVOICE_CHANNEL_ID = "pldttv_a";

    String M4399_CHANNEL_ID = "4399_a";

    String ICE_PPTV_CHANNEL_ID = "icekxpptv_a";

    String ICE_HM_CHANNEL_ID = "icekxhm_a";

    String ICE_VIVO_CHANNEL_ID = "icekxvivo_a";

    String YC_QH360_CHANNEL_ID = "ycxsr360_a";

    String NGH_KUAIYA_CHANNEL_ID = "nghky_a";

    /**
     * A second OG Vivo ID: OG_VIVO uses "ogxhlv_a", these use "ogdjv" and "ogdjvy".
     */
    String OG_DJ_VIVO_CHANNEL_ID = "ogdjv_a";
    String OG_DJ_VIVO_YOUHUA_CHANNEL_ID = "ogdjvy_a";

    String ZRDJ_VIVO_CHANNEL_ID = "clzrv2_a";

    String BW_XSR_OPPO_CHANNEL_ID = "bwxsro_a";

    String CLZR_MI_CHANNEL_ID = "clzrmi_a";
    String CLZR_OPPO_CHANNEL_ID = "clzro_a";

    String CLLW_COOLPAD_CHANNEL_ID = "cllwkp_a";
    String CLLW_HISENSE_CHANNEL_ID = "cllwhx_a";
    String CLLW_MI_CHANNEL_ID = "cllwmi_a";
    String CLLW_OPPO_CHANNEL_ID = "cllwo_a";
    String CLLW_VIVO_CHANNEL_ID = "cllwv_a";

    String CL_UC_CHANNEL_ID = "clhluc_a";

    String LX_HUAWEI_CHANNEL_ID = "lxxsrhw_a";
    String LX_JUGONGHUI_CHANNEL_ID = "lxjgh_a";
    String LX_LIAOBEI_CHANNEL_ID = "lxlb_a";
    String LX_MI_CHANNEL_ID = "lxmi_a";
    String LX_PPTV_CHANNEL_ID = "lxpptv_a";
    String LX_QQ_GJ_CHANNEL_ID = "lxxsrq2_a";
    String LX_QQ_LLQ_CHANNEL_ID = "lxxsrq3_a";
    String LX_QQ_YYB_CHANNEL_ID = "lxxsrq1_a";
    String LX_VANPLAY_CHANNEL_ID = "lxvp_a";
    String LX_VIVO_CHANNEL_ID = "lxxsrv_a";

    String XYLW_HUAWEI_CHANNEL_ID = "xylwhw_a";

    String OG_YOUYI1_CHANNEL_ID = "oglzyy1_a";
    String OG_YOUYI2_CHANNEL_ID = "oglzyy2_a";

    String BW_SDB_360_CHANNEL_ID = "bwsdb360_a";

    String BW_HUAWEI_CHANNEL_ID = "bwhw_a";

    String BW_COOLPAD_CHANNEL_ID = "bwkp_a";

    String BW_QQ_YYB_CHANNEL_ID = "bwxsrq1_a";

    String BW_QQ_GJ_CHANNEL_ID = "bwxsrq2_a";

    String BW_QQ_BROWSER_CHANNEL_ID = "bwxsrq3_a";

    String BW_QQ_APPMARKET_CHANNEL_ID = "bwxsrq4_a";

    String BW_QQ_GAMECENTER_CHANNEL_ID = "bwxsrq5_a";

    String BW_BAIDU_DK_CHANNEL_ID = "bwxsrb1_a";

    String BW_BAIDU_BY_CHANNEL_ID = "bwxsrb2_a";

    String BW_BAIDU_91_CHANNEL_ID = "bwxsrb3_a";

    String BW_BAIDU_TB_CHANNEL_ID = "bwxsrb4_a";

    String BW_MI_CHANNEL_ID = "bwmi_a";

    String BW_VIVO_CHANNEL_ID = "bwvivo_a";

    String BW_NUBIA_CHANNEL_ID = "bwnba_a";

    /**
     * Static interface methods are implicitly public; this runs once, when the interface is
     * initialised, which reading RYQPS_CHANNEL_ID triggers but reading the inlined String
     * constants does not.
     */
    static Object createRyqpsChannelId() {
        return "ryqps_a";
    }

    /**
     * 第三方渠道号前缀
     */
    String EGAME_CHANNEL_PREFIX = "13";
    /**
     * "18", "13" and "12" differ in their second character, so at most one of these numeric
     * prefixes matches any given string.
     */
    String WO_CHANNEL_PREFIX = "12";

    String PDJ_AYX_CHANNEL_ID = "pdjayx_a";

    /**
     * Neither "joytdmm" nor "joytdzrmm" is a leading part of the other, nor of the other "joytd"
     * IDs below, so each matches only its own family.
     */
    String TD_MM_CHANNEL_ID_PREFIX = "joytdmm";

    String TD_ZR_MM_CHANNEL_ID_PREFIX = "joytdzrmm";

    String TD_57K_CHANNEL_ID = "tdk57_a";

    String TD_XUNLEI_CHANNEL_ID = "joytdxl_a";

    String TD_IFENG_CHANNEL_ID = "joytdfh";

    /**
     * TD_QUICK and TD_57K do not start with "joytd", so a "joytd" match misses them.
     */
    String TD_QUICK_CHANNEL_ID = "tddream_a";

    String TD_META_CHANNEL_ID = "joytdmeta_a";

    /**
     * Shares "joy" with the TD entries but not "joytd".
     */
    String YYGH_QUICK_CHANNEL_ID = "joyyygh_a";
}
