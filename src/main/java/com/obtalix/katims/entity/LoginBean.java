/*
 * Login response model: a session token, the newest announcement title, several int status flags
 * that start at 0, and a MerchantBean with the merchant's profile, bank, rate and review fields.
 * Notice is a separate nested record for one announcement. None of these classes has methods;
 * every field is public and is set from outside.
 */
package com.obtalix.katims.entity;

public class LoginBean extends CommonHttpBean {

    /**
     * merchant stays null until assigned, so read its fields only after a null check.
     */
    public MerchantBean merchant;
    /**
     * token and hatchet_announcement have no initializer and stay null until set.
     */
    public String token;
    public String hatchet_announcement;        //新公告的标题
    /**
     * transPWStatus, CreditCardNum, DebitCardNum and userStatus all start at 0. Per their comments
     * that means not set, no credit card, no debit card and normal status, so an object whose
     * flags were never set reads as a fresh, active, unbound account.
     */
    public int transPWStatus = 0;// 交易密码是否设置       0未设置,1已设置,2验证失败三次冻结当天
    /**
     * This CreditCardNum is an int flag. It shares its name with the nested class
     * HttpCardListBean.CreditCardNum but has no link to it.
     */
    public int CreditCardNum = 0;// 是否绑定信用卡        0未绑卡1绑卡
    public int DebitCardNum = 0;//是否绑定储蓄卡        0未绑卡1绑卡
    public int userStatus = 0;//状态，0正常，1冻结
    /**
     * shop_action has no initializer, so it holds Java's default 0 until set.
     */
    public int shop_action;//店铺状态，0未开通，正常0，1有商铺2被驳回,3未补充信息,4审核中,0被拉黑

    /**
     * One announcement; its validity window runs from effective_from_time to effective_to_time,
     * kept as long values like update_date.
     */
    public static class Notice {
        public String id;
        public String title;
        public String content;
        public String status;
        public long effective_from_time;
        public long effective_to_time;
        public long update_date;
        public String update_user;
    }

    /**
     * MerchantBean mixes types. Amounts such as totalMoney and procedureFee are double, and counts
     * such as convertCount are int. Per-card rates and caps such as creditRate and t0CreditMaxFee
     * are Strings and must be parsed before any arithmetic.
     */
    public static class MerchantBean {

        public String id;
        public String artificialPerson;
        public String artificialPersonCardNumber;
        public String companyRegistrationAddress;
        public String addrDetail;
        public String rcexamineResult;
        public String bankCode;
        public String useStatus;
        public String bankAccount;
        public String merchantType;
        public String merchantMcc;
        public String taxRegistrationNo;
        public String businessLicenseNo;
        public String businessLicenseBeginTime;
        public String businessLicenseEndTime;
        public double cAPITAL;
        public String serviceScopeName;
        public String bankAccountType;
        public double wkRate;
        public String merchantCnName;

        public String authCardType;              //授权机构代号
        public String serviceScopeItem;         //经营范围代码
        public String merchantEnName;          //商户英文名称
        public String departmentCode;         //部门编号
        public String salesmanId;              //业务员编号
        public String invoicePrintName;        //发票打印名称
        public String merchantSource;          //商户来源   APP
        public String linkPerson;              //联系人
        public String parentPhone;             //商户手机号
        public String email;                   //邮箱
        public String agentId;                 //代理商编码
        public String agentSalesName;          //代理商名称
        public String linkPhone;               //联系人电话
        public String mcc;                     //经营类型编码
        public String provinceId;              //省份编码
        public String cityId;                  //城市编码
        public String districtId;              //区域编码

        public int isTuiguang;                 //是否是推广商
        public String isValid;                 //是否有效

        /**
         * createTime and lastUpdateTime are Strings here, unlike Notice's long times, so they must
         * be parsed before they can be ordered.
         */
        public String createTime;             //创建时间
        public String createUserId;           //创建用户
        public String status;                 //状态

        public String riskControlGrade;       //风控评级
        public String lastUpdateTime;         //最后修改时间

        /**
         * The two flags use opposite values: withdrawStatus treats 0 as enabled, while
         * settleStatus treats 1 as enabled.
         */
        public String withdrawStatus;        //出款权限  0开启 1关闭
        public String settleStatus;          //0表示手动清算关闭，1表示手动清算开启

        public String ykRate;                //远控额度
        public String ykBalance;             //远控满额值


        public double totalMoney;                //累计出款额
        public int maxFee;                   //最大出款额
        public String level;                 //用户等级
        public int convertCount;             //已成功鼓交易笔数
        public int settleCycle;        //清算周期  开通金卡金额才显示如 2-2-1



        public String bankProvinceId;         //银行开户省
        public String bankCityId;             //城市编码
        public String bankDistrictId;         //区域编码
        public String bankAccountName;        //开户名
        public String merchantNo;             //商户号
        public String bankSettleType;         //银行卡清算条件
        public String bankDetail;             //开户支行
        public String auditRecord;            //操作审核记录

        public String changeReason;           //商户驳回理由

        public String creditRate;            //信用卡费率
        public String debitRate;             //储值卡费率
        public String t0CreditRate;          //T0信用卡费率
        public String t0DebitRate;           //T0储值卡驳回
        public String debitMaxFee;            //储值卡单笔最高
        public String creditMaxFee;           //信用卡单笔最高
        public String t0DebitMaxFee;          //T0储值卡单笔最高
        public String t0CreditMaxFee;         //T0信用卡单笔最高
        public double procedureFee;           //价格手续费


        public String phone;                  //商户手机号
        public String increaseLimitStatus;    //提额状态
        public String passwd;                 //密码
        public String remarks;                //备注

        public String validTime;              //信用卡有效期
        /**
         * isChange is a String, so checks must compare text such as "1", not a number.
         */
        public String isChange;               //商户是否能编辑1不能, 0或者驳回的可以
        public String cOORDINATE;             //实体商户经纬度
        public String chinaRegionId;          //经营区域
        public double rate;                   //费率
        public String domicileProvince;       //居住省
        public String domicileCity;           //居住市
        public String domicileDistrict;       //居住区
        public String bankDot;          //开户类型0对公1对私

        public String reexamineResult;          //商户资质重新审核状态 1通过2驳回
        public String examinePassTime;            //商户资质重新审核通过时间
        public String submitExamineTime;          //商户资质审核提交时间     可判断讯商户是否审核过

        public String authTrxType;
        public String corporate;
        public String examineResult;
        public String freezeStatus;
        public String idCardNumber;
        public String merchantShortName;
        public String merchantStatus;
        public String productShort;
        public String submitReexamineTime;
        public String upgradeCodeNum;
    }
}
