package com.obratix.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.obratix.android.model.DestroyUserEntity;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RevertUserEntity;
import com.obratix.android.pay.model.MyCardOrder;
import com.obratix.android.userinforbind.model.BindInforData;
import com.obratix.android.userinforbind.model.CommonResult;
import com.obratix.android.userinforbind.model.SmsData;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Server-side operations of the SDK. Methods that declare only ObraTixExceptionCode cannot throw
 * the checked IOException or HttpException, so any transport failure there reaches callers as a
 * ObraTixExceptionCode. The other methods let those two surface on their own. Most parameters
 * are plain Strings, so the compiler cannot catch swapped arguments. The two callLogin overloads
 * differ only by loginType, placed between password and channel. In buildOrder, buildOrderForeign
 * and buildOrderMyCard, data and payType come right after serverId and price comes after
 * notifyUrl, which differs from the javadoc order. Amounts such as price and total_fee travel as
 * strings.
 */
public interface IBSGameSdkAuthApi {
    /**
     * 激活账号
     *
     * @param context 上下文
     * @param uname 用户英文名称
     * @param activeCode 激活码
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     */
    ObraTixAuth callActivate(Context context, String uname, String activeCode) throws ObraTixExceptionCode;

    /**
     * 绑定顶点
     *
     * @param context 上下文
     * @param accessKey accessToken
     * @param topJump 跳转json
     * @param bindType 绑定类型
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     */
    ObraTixAuth callBindSession(Context context, String accessKey, String topJump, String token, int bindType) throws ObraTixExceptionCode;

    /**
     * 创建角色
     *
     * @param context 上下文
     * @param accesskey accesskey
     * @param dataInfo 创建扶色信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    void callCreateRole(Context context, String accesskey, String dataInfo) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 删除用户
     *
     * @param context 上下文
     * @param accessToken accessToken
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    DestroyUserEntity callDestroyUser(Context context, String accessToken) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 根据地址转发
     *
     * @param context 上下文
     * @param url 地址
     * @return bitmap
     * @throws ObraTixExceptionCode 异常
     */
    Bitmap callGetBitMap4Url(Context context, String url) throws ObraTixExceptionCode;

    /**
     * 获取验证码Bitmap
     *
     * @param context 上下文
     * @return 验证码bitmap
     * @throws ObraTixExceptionCode 异常
     */
    Bitmap callGetCaptcha(Context context) throws ObraTixExceptionCode;

    /**
     * 获取配置
     *
     * @param context 上下文
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    void callGetConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 获取国家信息
     *
     * @param context 上下文
     * @throws ObraTixExceptionCode 异常
     */
    void callGetCountry(Context context) throws ObraTixExceptionCode;

    /**
     * 获取用户信息
     *
     * @param context 上下文
     * @param accessToken accessToken
     * @param topJump 跳转json
     * @param isApply 是否申请
     * @param bsHttpDetailInfoBuilder bsHttpDetailInfoBuilder
     * @param loginType 登录类型
     * @param extraStr extraStr
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callGetMyInfo(Context context, String accessToken, String topJump, String isApply, String bsHttpDetailInfoBuilder,
                                int loginType, String extraStr, int account_type, String third_openid) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 获取公告
     *
     * @param context 上下文
     * @return 公告实体
     * @throws ObraTixExceptionCode 异常
     */
    Notice callGetNotice(Context context) throws ObraTixExceptionCode;

    /**
     * 获取支付配置
     *
     * @param context 上下文
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    void callGetPayConfig(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 获取调用开关
     *
     * @param context 上下文
     * @throws ObraTixExceptionCode 异常
     */
    String[] callGetSwitch(Context context) throws ObraTixExceptionCode;

    /**
     * log激活
     *
     * @param context 上下文
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    void callLogActivate(Context context) throws ObraTixExceptionCode, HttpException, IOException;


    /**
     * 登陆
     *
     * @param context 上下qi问
     * @param username 用户名
     * @param password 密码
     * @param channel 渠道
     * @param bsHttpDetailInfoBuilder bsHttpDetailInfoBuilder
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callLogin(Context context, String username, String password, String channel, String bsHttpDetailInfoBuilder)
            throws ObraTixExceptionCode, HttpException, IOException;
    /**
     * 登陆
     *
     * @param context 上下文
     * @param username 用户名
     * @param password 密码
     * @param loginType 登录类型
     * @param channel 渠道
     * @param bsHttpDetailInfoBuilder bsHttpDetailInfoBuilder
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callLogin(Context context, String username, String password, String loginType, String channel, String bsHttpDetailInfoBuilder)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 手机号发送验证码
     *
     * @param context 上下文
     * @param areaCode 地区码
     * @param phone 手机号
     * @param type 验证码类型 注册-1; 重置密码-2
     * @param loginType 0:手机登录 1:邮箱登录
     * @throws ObraTixExceptionCode 异常
     */
    void callPhoneCaptcha(Context context, String areaCode, String phone, String type, String loginType) throws ObraTixExceptionCode;

    /**
     * 手机号注册
     *
     * @param context 上下文
     * @param areaCode 地区码
     * @param phone 手机号
     * @param captcha 验证码
     * @param password 密码
     * @param deviceId 设备唯一id
     * @return 用户UID
     * @throws ObraTixExceptionCode 异常
     */
    String callPhoneRegister(Context context, String areaCode, String phone, String captcha, String password, String deviceId) throws ObraTixExceptionCode;

    /**
     * 通过refreshToken刷新accessToken
     *
     * @param context 上下文
     * @param refreshToken refreshToken
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callRefreshToken(Context context, String refreshToken) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 续命
     *
     * @param context 上下文
     * @param accessToken accessToken
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callRenewToken(Context context, String accessToken) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 重置密码
     *
     * @param context 上下文
     * @param areaCode 地区码
     * @param phone 手机号
     * @param captcha 验证码
     * @param password 密码
     * @return 是否重置成功
     * @throws ObraTixExceptionCode 异常
     */
    boolean callResetPwd(Context context, String areaCode, String phone, String captcha, String password) throws ObraTixExceptionCode;

    /**
     * 回归玩家
     *
     * @param context 上下文
     * @param accessToken accessToken
     * @return 回归玩家实体
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    RevertUserEntity callRevertUser(Context context, String accessToken) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 游客体验版：注册成功后调用绑定接口
     * @param context 上下文
     * @param uid key --uname
     * @param token key --uname
     * @param tou_token 游客token
     * @param uname 英文名
     * @param js_browser_info y
     * @throws ObraTixExceptionCode 异常
     */

    boolean callTouristBind(Context context,String uid,String token,String tou_token, String uname, String js_browser_info)throws ObraTixExceptionCode;

    /**
     * 游客体验版：静默登陆
     * @param context 上下文
     * @param channel y
     * @throws ObraTixExceptionCode 异常
     */

    ObraTixAuth callTouristLogin(Context context, String channel)throws ObraTixExceptionCode;

    /**
     * 用户信息一键绑定，获取用户信息
     * @param context 上下文
     * @param accessToken key --uname
     * @throws ObraTixExceptionCode 异常
     */
    BindInforData getUserInfor(Context context, String accessToken)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用户信息一键绑定，验证谷歌验证码是否正确
     * @param context 上下文
     * @param accessToken key --uname
     * @param code y
     * @throws ObraTixExceptionCode 异常
     */
    boolean googleVerify(Context context, String accessToken, String code)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 用户信息一键绑定，绑定短信验证码
     */
    CommonResult sendSmsBind(Context context, String accessToken, String token, String uid, String phone,String areaCode, String type)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     * @param bizType 1:绑定手机号；2:修改密码
     * @param smsType 1:修改绑定的邮箱； 2:修改已绑定手机号； 3:绑定手机号
     */
    SmsData sendSmsCode(Context context, int bizType, int smsType, String accessToken)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     */
    CommonResult safeVerify(Context context, String params, String userId, String code)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     */
    CommonResult changePwdVerify(Context context, String params, String userId)throws ObraTixExceptionCode, IOException, HttpException;


    /**
     * 重置密码
     */
    CommonResult resetPwd(Context context, String params, String code, String newPassword)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 美卡交易生成订单
     *
     * @param context 上下文
     * @param serverId 服务器id
     * @param productId 产品id
     * @param productName 产品名称
     * @param productDesc 产品描述
     * @param price 价格
     * @param currency 货币
     * @param extra 额外信息
     * @param notifyUrl 回调url
     * @return 订单信息
     * @throws ObraTixExceptionCode 异常
     */
    MyCardOrder buildOrderMyCard(Context context, String serverId, String data, String payType, String productId, String productName,
                                 String productDesc, String currency, String extra, String notifyUrl, String price, String imei,
                                 String packageName, String flg, String gameName, String channel, String version)
            throws ObraTixExceptionCode;
    /**
     * 生成订单
     *
     * @param context 上下文
     * @param serverId 服务器id
     * @param productId 产品id
     * @param productName 产品名称
     * @param productDesc 产品描述
     * @param price 价格
     * @param currency 货币
     * @param extra 额外信息
     * @param notifyUrl 回调url
     * @return 订单信息
     * @throws ObraTixExceptionCode 异常
     */
    String[] buildOrder(Context context, String serverId, String data, String payType, String productId, String productName, String productDesc, String currency, String extra,
                        String notifyUrl, String price, String imei)
            throws ObraTixExceptionCode;

    /**
     * 海外生成订单
     */
    String[] buildOrderForeign(Context context, String serverId, String data, String payType, String productId, String productName,
                               String productDesc, String currency, String extra, String notifyUrl, String price, String imei,
                               String packageName, String flg, String gameName, String channel, String version)
            throws ObraTixExceptionCode;


    /**
     * 美卡订单通知
     *
     * @param context 上下文
     * @param orderId 订单号
     * @throws HttpException http异常
     * @throws IOException io异常
     * @throws ObraTixExceptionCode 异常
     */
    int notifyMyCard(Context context, String orderId, String data)
            throws HttpException, IOException, ObraTixExceptionCode;

    /**
     * 美卡支付回调网游
     *
     * @param context 上下文
     * @param zireencode 回调地址
     * @param uid uid
     * @param flag 支付类型
     * @param orderId 订单号
     * @param total_fee 总金额
     * @param pay_order_sn pay_order_sn
     * @throws ObraTixExceptionCode 异常
     */
    void notifyZone(Context context, String zireencode, String uid, String flag, String orderId, String total_fee,
                    String pay_order_sn) throws ObraTixExceptionCode;

    /**
     * Like getUserInfor and the sms methods, this declares IOException and HttpException beside
     * ObraTixExceptionCode, so callers handle transport failures separately from that exception.
     * Its four String arguments are positional, and the compiler cannot check their order.
     */
    boolean uploadGooglePayInfo(Context context, String game_order, String order_id, String purchaseToken, String bagName)
            throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * Reports the role the user plays now.
     * @param uid 用户id
     * @param accessToken accessToken
     * @param role 角色名
     * @param roleId 角色id
     * @throws ObraTixExceptionCode 异常
     */
    void updateRole(Context context, String uid, String accessToken, String role, String roleId) throws ObraTixExceptionCode;
}
