package com.game.sdk.lib;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black_4d0c0c = 0x7f050029;
        public static int color_333333 = 0x7f050041;
        public static int color_404040 = 0x7f050042;
        public static int color_777777 = 0x7f050043;
        public static int color_d9a45c = 0x7f050044;
        public static int color_fbfbfb = 0x7f050045;
        public static int color_fd9029 = 0x7f050046;
        public static int st_edittext_divider = 0x7f0500e4;
        public static int st_primary_color = 0x7f0500e5;
        public static int st_text_highlight = 0x7f0500e6;
        public static int st_text_hint = 0x7f0500e7;
        public static int st_text_input = 0x7f0500e8;
        public static int st_text_normal = 0x7f0500e9;
        public static int st_text_order_info = 0x7f0500ea;
        public static int st_text_order_price = 0x7f0500eb;
        public static int white = 0x7f0500fa;
        public static int yellow_ffe889 = 0x7f0500fb;
        public static int yellow_fff5e8 = 0x7f0500fc;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 0x7f060091;
        public static int st_back_arrow_size = 0x7f060189;
        public static int st_btn_height = 0x7f06018a;
        public static int st_closed_arrow_size = 0x7f06018b;
        public static int st_logo_size = 0x7f06018c;
        public static int st_margin_default = 0x7f06018d;
        public static int st_margin_large = 0x7f06018e;
        public static int st_margin_min = 0x7f06018f;
        public static int st_normal_text = 0x7f060190;
        public static int st_small_text = 0x7f060191;
        public static int st_title_text = 0x7f060192;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_login_back_white = 0x7f070078;
        public static int login_normal_icon = 0x7f070081;
        public static int login_select_icon = 0x7f070082;
        public static int st_bg_auth_login = 0x7f0700a6;
        public static int st_bg_button_default = 0x7f0700a7;
        public static int st_bg_button_disable = 0x7f0700a8;
        public static int st_bg_button_enable = 0x7f0700a9;
        public static int st_bg_dialog = 0x7f0700aa;
        public static int st_bg_input_text = 0x7f0700ab;
        public static int st_color_clickable_text = 0x7f0700b1;
        public static int st_ic_auth_login_logo = 0x7f0700b2;
        public static int st_ic_auth_login_submit = 0x7f0700b3;
        public static int st_ic_back = 0x7f0700b4;
        public static int st_ic_checkbox_checked = 0x7f0700b5;
        public static int st_ic_checkbox_normal = 0x7f0700b6;
        public static int st_ic_close = 0x7f0700b7;
        public static int st_ic_et_mobile = 0x7f0700b8;
        public static int st_ic_et_password = 0x7f0700b9;
        public static int st_ic_et_username = 0x7f0700ba;
        public static int st_ic_floating_sdk = 0x7f0700bb;
        public static int st_ic_gamesdk_account = 0x7f0700bc;
        public static int st_ic_gamesdk_exit = 0x7f0700bd;
        public static int st_ic_password_hidden = 0x7f0700be;
        public static int st_ic_password_shown = 0x7f0700bf;
        public static int st_ic_pay_alipay = 0x7f0700c0;
        public static int st_ic_pay_wechat = 0x7f0700c1;
        public static int st_shape_white_corner = 0x7f0700c2;
        public static int umbg_login_bottom = 0x7f0700c7;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_sdk_agreement_cancel = 0x7f08006c;
        public static int btn_sdk_agreement_confirm = 0x7f08006d;
        public static int btn_sdk_check_account_exists_submit = 0x7f08006e;
        public static int btn_sdk_forget_password_submit = 0x7f08006f;
        public static int btn_sdk_login_submit = 0x7f080070;
        public static int btn_sdk_real_name_auth_back = 0x7f080071;
        public static int btn_sdk_real_name_auth_submit = 0x7f080072;
        public static int btn_sdk_register_submit = 0x7f080073;
        public static int btn_sdk_user_profile_center_change_phone = 0x7f080074;
        public static int btn_sdk_user_profile_center_logout = 0x7f080075;
        public static int btn_sdk_user_profile_center_modify_password = 0x7f080076;
        public static int btn_sdk_user_profile_center_real_name_auth = 0x7f080077;
        public static int btn_sdk_verify_mobile_submit = 0x7f080078;
        public static int cb_sdk_confirm = 0x7f08007d;
        public static int cl_sdk_real_name_auth_success_layout = 0x7f08008e;
        public static int cl_sdk_real_name_layout = 0x7f08008f;
        public static int et_input = 0x7f0800cb;
        public static int et_sdk_check_account_exists_username = 0x7f0800cc;
        public static int et_sdk_forget_password = 0x7f0800cd;
        public static int et_sdk_forget_password_captcha = 0x7f0800ce;
        public static int et_sdk_forget_password_confirm = 0x7f0800cf;
        public static int et_sdk_forget_password_mobile = 0x7f0800d0;
        public static int et_sdk_login_captcha = 0x7f0800d1;
        public static int et_sdk_login_mobile = 0x7f0800d2;
        public static int et_sdk_login_password = 0x7f0800d3;
        public static int et_sdk_login_user_name = 0x7f0800d4;
        public static int et_sdk_real_name_auth_id_card = 0x7f0800d5;
        public static int et_sdk_real_name_auth_name = 0x7f0800d6;
        public static int et_sdk_register_password = 0x7f0800d7;
        public static int et_sdk_register_password_confirm = 0x7f0800d8;
        public static int et_sdk_register_user_name = 0x7f0800d9;
        public static int et_sdk_verify_mobile_captcha = 0x7f0800da;
        public static int et_sdk_verify_mobile_mobile = 0x7f0800db;
        public static int gp_order_pay_type_alipay = 0x7f0800ee;
        public static int gp_order_pay_type_wechat = 0x7f0800ef;
        public static int gp_sdk_login_by_mobile = 0x7f0800f0;
        public static int gp_sdk_login_by_password = 0x7f0800f1;
        public static int gp_sdk_login_content = 0x7f0800f2;
        public static int gp_sdk_register_content = 0x7f0800f3;
        public static int gp_sdk_verify_mobile_content = 0x7f0800f4;
        public static int iv_dialog_root_content = 0x7f080112;
        public static int iv_sdk_back = 0x7f080114;
        public static int iv_sdk_close = 0x7f080115;
        public static int iv_sdk_forget_password_confirm_hidden = 0x7f080116;
        public static int iv_sdk_forget_password_hidden = 0x7f080117;
        public static int iv_sdk_login_password_hidden = 0x7f080118;
        public static int iv_sdk_order_pay_alipay = 0x7f080119;
        public static int iv_sdk_order_pay_wechat = 0x7f08011a;
        public static int iv_sdk_register_password_confirm_shown = 0x7f08011b;
        public static int iv_sdk_register_password_shown = 0x7f08011c;
        public static int iv_st_sdk_floating = 0x7f08011e;
        public static int iv_st_sdk_floating_account = 0x7f08011f;
        public static int iv_st_sdk_floating_exit = 0x7f080120;
        public static int ll_sdk_forget_password_captcha_layout = 0x7f080131;
        public static int ll_sdk_forget_password_confirm_layout = 0x7f080132;
        public static int ll_sdk_forget_password_layout = 0x7f080133;
        public static int ll_sdk_forget_password_mobile_layout = 0x7f080134;
        public static int ll_sdk_login_captcha_layout = 0x7f080135;
        public static int ll_sdk_login_password_layout = 0x7f080136;
        public static int ll_sdk_real_code_layout = 0x7f080137;
        public static int ll_sdk_real_name_layout = 0x7f080138;
        public static int ll_sdk_register_password_confirm_layout = 0x7f080139;
        public static int ll_sdk_register_password_layout = 0x7f08013a;
        public static int ll_sdk_register_user_name_layout = 0x7f08013b;
        public static int ll_sdk_web_view_layout = 0x7f08013c;
        public static int shape = 0x7f0801c3;
        public static int tb_sdk_web_title = 0x7f0801f6;
        public static int tv_cancel = 0x7f080221;
        public static int tv_confirm = 0x7f080222;
        public static int tv_content = 0x7f080223;
        public static int tv_order_pay_alipay_title = 0x7f080224;
        public static int tv_order_pay_wechat_title = 0x7f080225;
        public static int tv_sdk_agreement_content = 0x7f080229;
        public static int tv_sdk_agreement_title = 0x7f08022a;
        public static int tv_sdk_confirm = 0x7f08022b;
        public static int tv_sdk_forget_password_get_captcha = 0x7f08022c;
        public static int tv_sdk_head_txt = 0x7f08022d;
        public static int tv_sdk_login_auth = 0x7f08022e;
        public static int tv_sdk_login_by_mobile = 0x7f08022f;
        public static int tv_sdk_login_forget_password = 0x7f080230;
        public static int tv_sdk_login_get_captcha = 0x7f080231;
        public static int tv_sdk_login_register = 0x7f080232;
        public static int tv_sdk_order_pay_goods_name = 0x7f080233;
        public static int tv_sdk_order_pay_price = 0x7f080234;
        public static int tv_sdk_order_pay_server_info = 0x7f080235;
        public static int tv_sdk_order_pay_type_title = 0x7f080236;
        public static int tv_sdk_real_code = 0x7f080237;
        public static int tv_sdk_real_name = 0x7f080238;
        public static int tv_sdk_real_name_auth_desc = 0x7f080239;
        public static int tv_sdk_register_random_account = 0x7f08023a;
        public static int tv_sdk_register_random_hint = 0x7f08023b;
        public static int tv_sdk_title = 0x7f08023c;
        public static int tv_sdk_user_name = 0x7f08023d;
        public static int tv_sdk_verify_mobile_get_captcha = 0x7f08023e;
        public static int tv_title = 0x7f080241;
        public static int xpopup_divider1 = 0x7f080258;
        public static int xpopup_divider2 = 0x7f080259;

        private id() {
        }
    }

    public static final class layout {
        public static int st_activity_web_view = 0x7f0b008a;
        public static int st_dialog_global_data = 0x7f0b008e;
        public static int st_view_dialog_agreement = 0x7f0b0090;
        public static int st_view_dialog_check_account_exists = 0x7f0b0091;
        public static int st_view_dialog_login = 0x7f0b0092;
        public static int st_view_dialog_modify_password = 0x7f0b0093;
        public static int st_view_dialog_order_pay = 0x7f0b0094;
        public static int st_view_dialog_real_name_auth = 0x7f0b0095;
        public static int st_view_dialog_real_name_auth_success = 0x7f0b0096;
        public static int st_view_dialog_register = 0x7f0b0097;
        public static int st_view_dialog_user_profile_center = 0x7f0b0098;
        public static int st_view_dialog_verify_mobile = 0x7f0b0099;
        public static int st_view_sdk_confirm_dialog = 0x7f0b009a;
        public static int st_view_sdk_floating = 0x7f0b009b;

        private layout() {
        }
    }

    public static final class string {
        public static int login_confirm_text = 0x7f0d005e;
        public static int privacy_text = 0x7f0d00dc;
        public static int protocol_text = 0x7f0d00dd;
        public static int st_agreement_content = 0x7f0d00e3;
        public static int st_permission_content = 0x7f0d00e4;
        public static int third_sdk_text = 0x7f0d00ed;

        private string() {
        }
    }

    public static final class style {
        public static int SDK = 0x7f0e0139;
        public static int SDK_Button = 0x7f0e013a;
        public static int SDK_Image = 0x7f0e013b;
        public static int SDK_Image_Back = 0x7f0e013c;
        public static int SDK_Image_Closed = 0x7f0e013d;
        public static int SDK_Text = 0x7f0e013e;
        public static int SDK_Text_CaptchaGet = 0x7f0e013f;
        public static int SDK_Text_DialogTitle = 0x7f0e0140;
        public static int SDK_Text_Input = 0x7f0e0141;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f100001;

        private xml() {
        }
    }
}
