/*
 * Fills static int fields with resource ids by reflection, so other classes can write
 * BSGameSDKR.string.x as they would with a generated R class. init walks each nested class, takes
 * its simple name as the resource type and each field name as the resource name, and stores what
 * Resources.getIdentifier returns for the app's package. Every field holds 0 until init runs, and
 * resources is null until then, so init must be called before any field or resources is read.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource ids looked up by name, for code that has no R class of its own. Each nested class is
 * named after its resource type; init fills every field with the id of the resource of the same
 * name in the app's package (0 when there is none).
 */
public class BSGameSDKR {
    /**
     * Stays null until init and is replaced on each later call.
     */
    public static Resources resources;

    /**
     * Can be called again, for example with another context; it recomputes every field and
     * replaces resources.
     */
    public static void init(Context context) {
        resources = context.getResources();
        // All lookups use the calling context's package name, so resources must be visible under
        // that package for ids to resolve.
        String packageName = context.getPackageName();
        // Every declared nested class is treated as a resource type, so a nested class added here
        // for another purpose would also be scanned, and its static int fields would be set, to 0
        // if its name is not a resource type.
        for (Class<?> type : BSGameSDKR.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Instance fields and non-int fields are skipped, so a field meant to be filled
                // must be declared static int; the nested classes below hold nothing else.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class)
                    continue;
                try {
                    // The simple class name is passed as the type, which is why the nested classes
                    // are lower-case: anim, color, drawable, id, layout and string match Android's
                    // resource type names exactly. An absent name stores 0 and overwrites any
                    // earlier value.
                    field.setInt(null, resources.getIdentifier(field.getName(), type.getSimpleName(), packageName));
                } catch (IllegalAccessException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
    }

    /**
     * Animation resources, looked up under the type anim; each field name must equal the resource
     * name.
     */
    public static final class anim {
        public static int obratix_from_left;
        public static int obratix_from_right;
        public static int obratix_to_left;
        public static int obratix_to_right;
    }

    /**
     * These are colour resource ids, not colour values; callers still have to resolve them through
     * resources.
     */
    public static final class color {
        public static int obratix_text_info_color;
        public static int obratix_text_title_color;
    }

    /**
     * Drawable ids, filled the same way; a renamed drawable leaves its field at 0 without any
     * error.
     */
    public static final class drawable {
        public static int obratix_icon_info;
        public static int obratix_pop_tel_code_root_layout_layerlist;
        public static int obratix_pop_tel_code_root_shape;
    }

    /**
     * View ids looked up under the type id; each is nonzero only if some resource in the package
     * declares that name.
     */
    public static final class id {
        /**
         * Names without the obratix_ prefix are looked up exactly as written; init adds no prefix.
         */
        public static int gs_account_delete_key;
        public static int gs_id_under_delete_cancel;
        public static int gs_id_under_delete_message;
        public static int gs_id_under_delete_revoke;
        /**
         * The match is case-sensitive, so the capital S in this name must also appear in the
         * declared id.
         */
        public static int obratix_Submit_reg;
        public static int obratix_activateLayout;
        public static int obratix_apple_buttonLogin;
        public static int obratix_areaLayout;
        public static int obratix_authenticationLayout;
        public static int obratix_buttonLogin;
        public static int obratix_buttonReg;
        public static int obratix_button_activate;
        public static int obratix_captchaLayout;
        public static int obratix_captcha_edit;
        public static int obratix_captcha_img;
        public static int obratix_captcha_login;
        public static int obratix_couponLayout;
        public static int obratix_determine_reset_pwd;
        public static int obratix_edit_activate;
        public static int obratix_edit_captcha;
        public static int obratix_edit_captcha_reset_pwd;
        public static int obratix_edit_nicename_reg;
        public static int obratix_edit_password_login;
        public static int obratix_edit_password_reg;
        public static int obratix_edit_password_reset_pwd;
        public static int obratix_edit_username_login;
        public static int obratix_edit_username_reg;
        public static int obratix_edit_username_reset_pwd;
        public static int obratix_facebook_buttonLogin;
        public static int obratix_foreign_layout;
        public static int obratix_google_buttonLogin;
        public static int obratix_id_checkboxAgreeLayout_register_submit;
        public static int obratix_id_gameout_forum;
        public static int obratix_id_gameout_img;
        public static int obratix_id_gameout_out;
        public static int obratix_id_more_user;
        public static int obratix_id_noticeLayout;
        public static int obratix_id_notice_btn;
        public static int obratix_id_notice_content;
        public static int obratix_id_notice_img;
        public static int obratix_id_other_reg;
        public static int obratix_id_point_determine;
        public static int obratix_id_reg_btn_next;
        public static int obratix_id_register_obtain;
        public static int obratix_id_reset_pwd_obtain;
        public static int obratix_id_txt_tel_reg;
        public static int obratix_id_usernameLayout;
        public static int obratix_license_btn_confirm;
        /**
         * The same name also appears in string; the id and the string resource resolve separately.
         */
        public static int obratix_license_tip;
        public static int obratix_license_titleLayout;
        public static int obratix_loginLayout;
        public static int obratix_login_ScrollView;
        /**
         * The same name also appears in layout; because the type differs, the two fields get
         * separate ids.
         */
        public static int obratix_login_main;
        public static int obratix_login_point_determine;
        public static int obratix_login_usernameDel;
        public static int obratix_oneClickLoginLayout;
        public static int obratix_pointLayout;
        public static int obratix_pop_tel_code_listview;
        public static int obratix_registerLayout;
        public static int obratix_register_ScrollView;
        public static int obratix_register_captchaDel;
        public static int obratix_register_code;
        public static int obratix_register_get_captchaLayout;
        public static int obratix_register_submitLayout;
        public static int obratix_register_tel_code_layout;
        public static int obratix_register_usernameDel;
        public static int obratix_register_usernameLayout;
        public static int obratix_resetPwdLayout;
        public static int obratix_reset_code;
        public static int obratix_reset_layout;
        public static int obratix_reset_pwd_captchaDel;
        public static int obratix_reset_pwd_usernameDel;
        public static int obratix_ret_root_layout;
        public static int obratix_textview_login_forgetPwd;
        public static int obratix_textview_login_toursitLogin;
        public static int obratix_textview_oneClickLogin_switchUser;
        public static int obratix_titleLayout;
        public static int obratix_title_back;
        public static int obratix_title_close;
        public static int obratix_title_content;
        public static int obratix_unameRegisterLayout;
    }

    /**
     * Layout resource ids under the type layout; only the names listed here are resolved, so a new
     * layout needs a new field before code can use it this way.
     */
    public static final class layout {
        public static int layout_delete_role_dialog;
        public static int obratix_activity_delete_user;
        public static int obratix_activity_exit;
        public static int obratix_activity_foreign_pay;
        public static int obratix_activity_license_agreement;
        public static int obratix_activity_loading;
        public static int obratix_activity_notice;
        public static int obratix_activity_point;
        /**
         * Shares its name with id.obratix_login_main; each lookup is scoped by its own class name
         * as the type.
         */
        public static int obratix_login_main;
        public static int obratix_pop_tel_code_layout;
        public static int obratix_title;
    }

    /**
     * String resource ids under the type string, used for example by CheckUtils for toast messages
     * and button text.
     */
    public static final class string {
        /**
         * Names outside the obratix_ prefix resolve like any other, as long as the app defines
         * them.
         */
        public static int google_api_connect_failed;
        /**
         * The double underscore is part of the name and must match the resource exactly.
         */
        public static int obratix__destroy_user_cancel;
        public static int obratix_active;
        public static int obratix_already_send_verification_code;
        public static int obratix_close_login;
        public static int obratix_delete_role_keyword;
        public static int obratix_error;
        /**
         * Each numbered name is a separate resource; a missing number leaves only that field at 0.
         */
        public static int obratix_error_value1;
        public static int obratix_error_value2;
        public static int obratix_error_value3;
        public static int obratix_error_value4;
        public static int obratix_error_value5;
        public static int obratix_error_value6;
        public static int obratix_error_value7;
        public static int obratix_error_value8;
        public static int obratix_error_value9;
        public static int obratix_error_value10;
        public static int obratix_error_value11;
        public static int obratix_error_value12;
        public static int obratix_error_value13;
        public static int obratix_error_value14;
        public static int obratix_error_value15;
        public static int obratix_error_value16;
        public static int obratix_error_value17;
        public static int obratix_error_value18;
        public static int obratix_error_value19;
        public static int obratix_error_value20;
        public static int obratix_error_value21;
        public static int obratix_error_value22;
        public static int obratix_error_value23;
        public static int obratix_error_value24;
        public static int obratix_error_value25;
        public static int obratix_error_value26;
        public static int obratix_error_value27;
        public static int obratix_error_value28;
        public static int obratix_error_value29;
        public static int obratix_error_value30;
        public static int obratix_error_value31;
        public static int obratix_error_value32;
        public static int obratix_error_value33;
        public static int obratix_error_value34;
        public static int obratix_error_value35;
        public static int obratix_error_value36;
        public static int obratix_error_value37;
        public static int obratix_error_value38;
        public static int obratix_error_value39;
        public static int obratix_error_value40;
        public static int obratix_error_value41;
        public static int obratix_error_value42;
        public static int obratix_error_value43;
        public static int obratix_error_value44;
        public static int obratix_error_value45;
        public static int obratix_error_value46;
        public static int obratix_error_value47;
        public static int obratix_error_value48;
        public static int obratix_error_value49;
        public static int obratix_error_value50;
        public static int obratix_error_value51;
        public static int obratix_error_value52;
        public static int obratix_error_value53;
        public static int obratix_error_value54;
        public static int obratix_error_value55;
        public static int obratix_error_value56;
        public static int obratix_error_value57;
        public static int obratix_error_value58;
        public static int obratix_error_value59;
        /**
         * The fields stop at 60; a higher-numbered resource has no field here and cannot be
         * reached through this class.
         */
        public static int obratix_error_value60;
        public static int obratix_exception_null;
        public static int obratix_exit_game;
        public static int obratix_get_location_failed;
        public static int obratix_google_pay_please_try_again;
        public static int obratix_google_pay_service_error;
        public static int obratix_license_tip;
        /**
         * Related names such as this one and obratix_license_tip_highlight are independent
         * resources, each looked up on its own.
         */
        public static int obratix_license_tip_front;
        public static int obratix_license_tip_highlight;
        public static int obratix_load_failed;
        public static int obratix_loading;
        public static int obratix_login;
        public static int obratix_login_failed;
        public static int obratix_login_forgetPwd;
        public static int obratix_logout_failed;
        public static int obratix_logout_success;
        public static int obratix_modify_success;
        public static int obratix_net_not_connect;
        public static int obratix_net_not_connect_connect_first;
        public static int obratix_notice;
        public static int obratix_notify_zone_before_pay;
        public static int obratix_oauth_facebook_login_fail;
        public static int obratix_oauth_login_cancel;
        public static int obratix_oauth_login_fail;
        public static int obratix_obtain;
        public static int obratix_open_google_pay_store;
        public static int obratix_order_failed;
        public static int obratix_password_format_error_please_input_again;
        public static int obratix_password_input_active_code;
        public static int obratix_pay_failed;
        public static int obratix_pay_login_first;
        public static int obratix_pelase_authorization_first;
        public static int obratix_please_check_net;
        public static int obratix_please_input_password;
        public static int obratix_please_input_revoke_apply;
        public static int obratix_please_input_username;
        public static int obratix_please_input_verification_code;
        public static int obratix_prompt;
        public static int obratix_revoke_account_success;
        public static int obratix_revoke_success;
        public static int obratix_server_return_error;
        public static int obratix_sure;
        public static int obratix_tel_register;
        public static int obratix_tourist;
        public static int obratix_user_login_cancel;
        public static int obratix_user_not_login_or_login_timeout;
        public static int obratix_user_pay_cancel;
        public static int obratix_user_register_cancel;
        public static int obratix_verification;
        public static int obratix_welcome;
        /**
         * Resolved by name like the rest, so whatever defines this string must make it visible
         * under the app's package name.
         */
        public static int server_client_id;
    }
}
