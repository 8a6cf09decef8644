/*
 * Maps numeric status codes from server responses to Android string resources and resolves them to
 * text through the application context. ERROR_CODE names the JSON key that BasicHttpListener reads
 * the status from, and the int constants copy values out of Code. Both string lookups go through
 * getCodeResId, which scans Code in declaration order and falls back to NO_CODE.
 */
package com.evvivio.bus.network;

import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;

public final class HttpCode {

    /**
     * JSON key holding the numeric status in response bodies read by BasicHttpListener.
     */
    public static String ERROR_CODE = "status";
    public static String ERROR_MSG = "errorMsg";
    //通用code
    public static int OK = Code.OK.getCode();
    public static int FAILURE = Code.FAILURE.getCode();
    /**
     * Default status used when a response has no status field.
     */
    public static int UNKOWN = Code.UNKOWN.getCode();
    public static int NET_ERROR = Code.NET_ERROR.getCode();
    public static int UNKOWN_EXCEPTION = Code.UNKOWN_EXCEPTION.getCode();

    //自定义
    public static String CODE_NETUNCONNECT = "network_unconnect";
    public static String CODE_PARAMSUNVALID = "params_unvalid";

    /**
     * Does a linear scan over Code in which the first match wins. Code 0 is shared by OK and End,
     * and OK is declared first, so 0 yields code_ok. 1302 yields code_1302, and an unlisted value
     * such as 9999 yields NO_CODE's resource.
     */
    public static int getCodeResId(int code) {
        Code codes[] = Code.values();
        for (Code c : codes) {
            if (c.getCode() == code) {
                return c.getResId();
            }
        }
        return Code.NO_CODE.getResId();
    }

    /**
     * 获取errorCode的String
     *
     * @param code
     * @return
     */
    public static String getCodeResString(int code) {
        int res = getCodeResId(code);
        return ContactApplication.instance.getString(res);
    }

    /**
     * params is passed as a format argument to getString, so it shows up only if the resource text
     * contains a matching placeholder.
     */
    public static String getCodeResStringWithValue(int code, Object params) {
        int res = getCodeResId(code);
        return ContactApplication.instance.getString(res, params);
    }

    /**
     * Each constant pairs a server status value with the string resource shown for it; values must
     * be unique, apart from the OK/End overlap, for the lookup to be unambiguous.
     */
    public enum Code {
        OK(0, R.string.code_ok),
        //操作失败
        FAILURE(20002, R.string.code_failure),
        //网络访问异常
        UNKOWN(-1, R.string.code_unkown),
        //出现未定义code时用
        NO_CODE(-2, R.string.code_no_code),
        //无法连接网络
        NET_ERROR(-3, R.string.code_net_error),
        //未知异常
        UNKOWN_EXCEPTION(-4, R.string.code_unkown_exception),
        //事务异常
        CODE_1001(1001, R.string.code_1001),
        CODE_1002(1002, R.string.code_1002),
        //用户模块
        CODE_1101(1101, R.string.code_1101),
        CODE_1102(1102, R.string.code_1102),
        CODE_1103(1103, R.string.code_1103),
        CODE_1104(1104, R.string.code_1104),
        CODE_1105(1105, R.string.code_1105),
        CODE_1106(1106, R.string.code_1106),
        CODE_1107(1107, R.string.code_1107),
        CODE_1111(1111, R.string.code_1111),
        CODE_1112(1112, R.string.code_1112),
        CODE_1113(1113, R.string.code_1113),
        CODE_1114(1114, R.string.code_1114),
        CODE_1115(1115, R.string.code_1115),
        CODE_1116(1116, R.string.code_1116),
        CODE_1117(1117, R.string.code_1117),
        //登录
        CODE_1201(1201, R.string.code_1201),
        CODE_1202(1202, R.string.code_1202),
        CODE_1203(1203, R.string.code_1203),
        //订单
        CODE_1301(1301, R.string.code_1301),
        CODE_1302(1302, R.string.code_1302),
        CODE_1303(1303, R.string.code_1303),
        CODE_1304(1304, R.string.code_1304),
        CODE_1305(1305, R.string.code_1305),
        CODE_1306(1306, R.string.code_1306),
        CODE_1307(1307, R.string.code_1307),
        CODE_1308(1308, R.string.code_1308),
        CODE_1309(1309, R.string.code_1309),
        CODE_1310(1310, R.string.code_1310),
        CODE_1311(1311, R.string.code_1311),
        //版本检测
        CODE_1401(1401, R.string.code_1401),
        CODE_1402(1402, R.string.code_1402),
        CODE_1403(1403, R.string.code_1403),
        //常用联系人
        CODE_1501(1501, R.string.code_1501),
        CODE_1502(1502, R.string.code_1502),
        CODE_1503(1503, R.string.code_1503),
        CODE_1504(1504, R.string.code_1504),
        CODE_1505(1505, R.string.code_1505),
        CODE_1506(1506, R.string.code_1506),
        CODE_1507(1507, R.string.code_1507),
        CODE_1508(1508, R.string.code_1508),
        //账户
        CODE_1601(1601, R.string.code_1601),
        CODE_1602(1602, R.string.code_1602),
        CODE_1603(1603, R.string.code_1603),
        CODE_1604(1604, R.string.code_1604),
        CODE_1605(1605, R.string.code_1605),
        /**
         * Has code 0 and resource 0; getCodeResId never returns it, because the scan stops at OK
         * first.
         */
        End(0, 0);


        /**
         * Codes and resource ids are fixed at declaration and read through the getters only.
         */
        private Code(int code, int resId) {
            this.code = code;
            this.resId = resId;
        }

        private int code;
        private int resId;

        public int getCode() {
            return code;
        }

        public int getResId() {
            return resId;
        }
    }
}
