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
 * differ only by loginType, placed after password. Amounts such as totalFee travel as strings.
 */
public interface IBSGameSdkAuthApi {
    /**
     * 激活账号
     *
     * @param context 上下文
     * @param accessKey accessKey
     * @param activeCode 激活码
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     */
    ObraTixAuth callActivate(Context context, String accessKey, String activeCode) throws ObraTixExceptionCode;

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
     * @param uid 用户id
     * @param accessKey accessKey
     * @param googleCode 谷歌授权码
     * @param thirdToken 第三方token
     * @param loginType 登录类型
     * @param appleCode 苹果授权码
     * @param accountType 账号类型
     * @param thirdOpenid 第三方openid
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callGetMyInfo(Context context, String uid, String accessKey, String googleCode, String thirdToken,
                                int loginType, String appleCode, int accountType, String thirdOpenid) throws ObraTixExceptionCode, HttpException, IOException;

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
     * @param account 账号
     * @param password 密码
     * @param uid 已保存用户的uid
     * @param accessKey 已保存用户的accessKey
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callLogin(Context context, String account, String password, String uid, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException;
    /**
     * 登陆
     *
     * @param context 上下文
     * @param account 账号
     * @param password 密码
     * @param loginType 登录类型
     * @param uid 已保存用户的uid
     * @param accessKey 已保存用户的accessKey
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callLogin(Context context, String account, String password, String loginType, String uid, String accessKey)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * 手机号发送验证码
     *
     * @param context 上下文
     * @param tel 手机号
     * @param countryId 国家区号
     * @param captcha 图形验证码
     * @param resetPwd 重置密码-1; 注册-空
     * @throws ObraTixExceptionCode 异常
     */
    void callPhoneCaptcha(Context context, String tel, String countryId, String captcha, String resetPwd) throws ObraTixExceptionCode;

    /**
     * 手机号注册
     *
     * @param context 上下文
     * @param tel 手机号
     * @param countryId 国家区号
     * @param nickname 昵称
     * @param smsCode 短信验证码
     * @param password 密码
     * @return 用户UID
     * @throws ObraTixExceptionCode 异常
     */
    String callPhoneRegister(Context context, String tel, String countryId, String nickname, String smsCode, String password) throws ObraTixExceptionCode;

    /**
     * 通过refreshToken刷新accessToken
     *
     * @param context 上下文
     * @param accessKey accessKey
     * @return 用户信息
     * @throws ObraTixExceptionCode 异常
     * @throws HttpException http异常
     * @throws IOException io异常
     */
    ObraTixAuth callRefreshToken(Context context, String accessKey) throws ObraTixExceptionCode, HttpException, IOException;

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
     * @param tel 手机号
     * @param countryId 国家区号
     * @param smsCode 短信验证码
     * @param password 密码
     * @return 是否重置成功
     * @throws ObraTixExceptionCode 异常
     */
    boolean callResetPwd(Context context, String tel, String countryId, String smsCode, String password) throws ObraTixExceptionCode;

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
     * @param tel 手机号
     * @param countryId 国家区号
     * @param smsCode 短信验证码
     * @param accessKey 游客accessKey
     * @param password 密码
     * @throws ObraTixExceptionCode 异常
     */

    boolean callTouristBind(Context context, String tel, String countryId, String smsCode, String accessKey, String password)throws ObraTixExceptionCode;

    /**
     * 游客体验版：静默登陆
     * @param context 上下文
     * @param captcha 图形验证码
     * @throws ObraTixExceptionCode 异常
     */

    ObraTixAuth callTouristLogin(Context context, String captcha)throws ObraTixExceptionCode;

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
    CommonResult sendSmsBind(Context context, String accessToken, String smsTicket, String smsCode, String email, String nickname, String password)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     * @param bizType 1:绑定手机号；2:修改密码
     * @param countryId 国家区号
     * @param tel 手机号
     */
    SmsData sendSmsCode(Context context, int bizType, int countryId, String tel)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     */
    CommonResult safeVerify(Context context, String ticket, String userId, String code)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 安全校验
     */
    CommonResult changePwdVerify(Context context, String ticket, String userId)throws ObraTixExceptionCode, IOException, HttpException;


    /**
     * 重置密码
     */
    CommonResult resetPwd(Context context, String ticket, String code, String newPassword)throws ObraTixExceptionCode, IOException, HttpException;

    /**
     * 美卡交易生成订单
     *
     * @param context 上下文
     * @param uid 用户id
     * @param mid mid
     * @param accessKey accessKey
     * @param username 用户名
     * @param role 角色
     * @param appId 应用id
     * @param serverId 服务器id
     * @param channelId 渠道id
     * @param merchantId 商户id
     * @param totalFee 金额
     * @param gameMoney 游戏币
     * @return 订单信息
     * @throws ObraTixExceptionCode 异常
     */
    MyCardOrder buildOrderMyCard(Context context, String uid, String mid, String accessKey, String username, String role,
                                 String appId, String serverId, String channelId, String merchantId, String totalFee,
                                 String gameMoney, String outTradeNo, String subject, String itemDesc,
                                 String extensionInfo, String currency)
            throws ObraTixExceptionCode;
    /**
     * 生成订单
     *
     * @param context 上下文
     * @param uid 用户id
     * @param mid mid
     * @param accessKey accessKey
     * @param username 用户名
     * @param role 角色
     * @param appId 应用id
     * @param serverId 服务器id
     * @param channelId 渠道id
     * @param merchantId 商户id
     * @param totalFee 金额
     * @param gameMoney 游戏币
     * @return 订单信息
     * @throws ObraTixExceptionCode 异常
     */
    String[] buildOrder(Context context, String uid, String mid, String accessKey, String username, String role,
                        String appId, String serverId, String channelId, String merchantId, String totalFee,
                        String gameMoney)
            throws ObraTixExceptionCode;

    /**
     * 海外生成订单
     */
    String[] buildOrderForeign(Context context, String uid, String mid, String accessKey, String username, String role,
                               String appId, String serverId, String channelId, String merchantId, String totalFee,
                               String gameMoney, String outTradeNo, String subject, String itemDesc,
                               String extensionInfo, String payChannel)
            throws ObraTixExceptionCode;


    /**
     * 美卡订单通知
     *
     * @param context 上下文
     * @param uid 用户id
     * @param facTradeSeq 美卡交易序号
     * @throws HttpException http异常
     * @throws IOException io异常
     * @throws ObraTixExceptionCode 异常
     */
    int notifyMyCard(Context context, String uid, String facTradeSeq)
            throws HttpException, IOException, ObraTixExceptionCode;

    /**
     * 通知所在区服与角色
     *
     * @param context 上下文
     * @param uid uid
     * @param accessToken accessToken
     * @param zoneId 区服id
     * @param zoneName 区服名称
     * @param roleId 角色id
     * @param roleName 角色名
     * @throws ObraTixExceptionCode 异常
     */
    void notifyZone(Context context, String uid, String accessToken, String zoneId, String zoneName, String roleId,
                    String roleName) throws ObraTixExceptionCode;

    /**
     * Like getUserInfor and the sms methods, this declares IOException and HttpException beside
     * ObraTixExceptionCode, so callers handle transport failures separately from that exception.
     * Its four String arguments are positional, and the compiler cannot check their order.
     */
    boolean uploadGooglePayInfo(Context context, String gameOrder, String orderId, String purchaseToken, String packageName)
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
