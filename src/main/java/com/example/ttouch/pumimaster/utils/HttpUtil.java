/*
 * Builds the server request URLs and request parameter names used by the technician app. The
 * server root comes from the system property pumi.server, with a built-in fallback; BASE_HTTP
 * appends "index.php" to it, and each endpoint appends a "/Controller/Action" path to BASE_HTTP.
 * All of these URLs are computed once, when the class initializes, so setting pumi.server after
 * the class has loaded changes none of them. The fields are initialized in the order they are
 * written, so IMAGELODER_HTTP must stay above BASE_HTTP, and BASE_HTTP above the endpoints.
 */
package com.example.ttouch.pumimaster.utils;

/**
 * 服务器请求相关类
 */
public class HttpUtil {
    // 服务器根地址，由系统属性 pumi.server 指定
    public static final String IMAGELODER_HTTP = System.getProperty("pumi.server", "http://203.0.113.4/");
    public static final String BASE_HTTP = IMAGELODER_HTTP + "index.php";

    /**
     * A literal final int is a compile-time constant, so Java copies its value into the classes
     * that use it, and those classes must be recompiled if it changes.
     */
    public static final int SUCCEED = 1;

    /**
     * This field is not final, so any code can reassign it at runtime, and every later read sees
     * the new value; none of the URLs above include it.
     */
    public static String KEY = "YOUR_API_KEY";

    /*********************************用户相关服务器接口*************************************/
    //登录
    public static final String Login = HttpUtil.BASE_HTTP + "/ApiTechnician/Login";
    //忘记密码
    public static final String ForgetPassword = HttpUtil.BASE_HTTP + "/ApiTechnician/ForgetPassword";
    //修改密码
    public static final String ModifyPassword = HttpUtil.BASE_HTTP + "/ApiTechnician/ModifyPassword";
    //修改手机
    public static final String ModifyMobile = HttpUtil.BASE_HTTP + "/ApiTechnician/ModifyMobile";
    //发送短信
    public static final String SendSms = HttpUtil.BASE_HTTP + "/ApiTechnician/SendSms";
    //更新头像信息
    public static final String UpdateUserAvatarInfo = HttpUtil.BASE_HTTP + "/ApiTechnician/UpdateUserAvatarInfo";

    /*********************************订单相关服务器接口*************************************/
    //订单列表接口--待接单订单
    public static final String WaitStatusLists = HttpUtil.BASE_HTTP+"/ApiTechnician/WaitStatusLists";
    //订单列表接口--待完成订单
    public static final String CompletedStatusLists = HttpUtil.BASE_HTTP+"/ApiTechnician/CompletedStatusLists";
    //订单列表接口--待处理申诉订单
    public static final String ComplainStatusLists = HttpUtil.BASE_HTTP+"/ApiTechnician/ComplainStatusLists";
    //订单状态提示数据
    public static final String OrderStatusNum = HttpUtil.BASE_HTTP+"/ApiTechnician/OrderStatusNum";
    //确认接单
    public static final String ConfirmOrder = HttpUtil.BASE_HTTP+"/ApiTechnician/ConfirmOrder";
    //完成订单接口
    public static final String CompleteOrder = HttpUtil.BASE_HTTP+"/ApiTechnician/CompleteOrder";
    //订单详情接口
    public static final String OrderInfo = HttpUtil.BASE_HTTP+"/ApiUser/OrderInfo";
    //订单项目类型接口
    public static final String ProjectType = HttpUtil.BASE_HTTP+"/ApiUser/ProjectType";
    //订单项目接口
    public static final String Project = HttpUtil.BASE_HTTP+"/ApiUser/Project";
    //服务商更新订单信息接口
    public static final String UpdateOrderInfo = HttpUtil.BASE_HTTP + "/ApiTechnician/UpdateOrderInfo";

    /*********************************参数相关*************************************/
    public static final String TID = "tid";
    //头像
    public static final String AVATAR = "avatar";
    //姓名
    public static final String NAME = "name";
    //手机号码
    public static final String MOBILE = "mobile";
    //身份验证令牌
    public static final String AUTHTOKEN = "authToken";
    //信息内容
    public static final String MSG = "msg";
    //当前页码
    public static final String PAGE = "page";
    //订单ID
    public static final String ORDER_ID = "order_id";
    //状态
    public static final String STATUS = "status";
    //地址
    public static final String ADDRESS = "address";

    /**
     * Like the other parameter names, this literal key is inlined into the classes that use it,
     * unlike the URLs, which depend on a runtime property.
     */
    public static final String STREET = "street";
    //时间
    public static final String TIME = "time";
    //服务时间
    public static final String SERVICE_TIME = "service_time";
    //标题
    public static final String TITLE = "title";
    //备注信息
    public static final String NOTE = "note";
    //数据
    public static final String DATA = "data";
    //密码
    public static final String PASSWORD = "password";
    //令牌信息
    public static final String TOKEN = "token";
}
