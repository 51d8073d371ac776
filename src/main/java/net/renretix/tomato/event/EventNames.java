/*
 * Holds the string names used to label events, loosely grouped by screen: page names, the actions
 * on each page, and companion constants ending in _Key, _Type or _Source that name extra fields.
 * Nothing here computes anything. Each constant is a compile-time String, so code that matches on
 * these compares text values, not which constant was used. Several constants therefore stand for
 * the same event.
 */
package net.renretix.tomato.event;

/**
 * 事件名称定义
 */
public class EventNames {
    /**
     * SETTING_PAGE and SETTING_EVENT both hold "Setting", so wherever values are compared the two
     * cannot be told apart; changing one value splits them.
     */
    public static final String SETTING_PAGE = "Setting";
    public static final String NEXT_TOMATO = "NextTomato";
    /**
     * LOGIN_PAGE and LOGIN_EVENT both hold "Login" and are interchangeable when compared by value.
     */
    public static final String LOGIN_PAGE = "Login";
    public static final String ABORT_TOMATO = "Abort";

    public static final String LOGIN_KEY ="Login_Key";//login_page 相关字段

    /**
     * FINISH_TOMATO and FINISH_EVENT share the value "Finish".
     */
    public static final String FINISH_TOMATO = "Finish";
    public static final String WEIXIN_LOGIN = "Weixin";
    public static final String BACK_SYS_TIMING = "BackSys_Timing";
    public static final String QQ_LOGIN = "QQ";
    public static final String BACK_SYS_TOMATO_COMPLETE = "BackSys_TomatoComplete";
    public static final String ALL_THING_TASK_VIEW = "AllThing_Task_View";
    public static final String WEIBO_LOGIN = "Weibo";
    public static final String THING_DETAIL_TOMATO_BEGIN = "ThingDetail_TomatoBegin";
    public static final String ALL_THING_TASK_LONG_PRESS = "AllThing_Task_LongPress";
    public static final String THING_DETAIL_CHECK = "ThingDetail_Check";
    public static final String BACK = "Back";
    public static final String ALL_THING_TASK_EDIT = "AllThing_Task_Edit";
    public static final String BACK_KEY = "Back_Key";
    public static final String BACK_TOOLBAR_BTN = "BackToolbarBtn";
    public static final String ALL_THING_TASK_CHECK = "AllThing_Task_Check";
    public static final String ALL_THING_LIST_MODE_RESTORE = "AllThing_ListModeRestore";
    /**
     * BACK_SYS, BACK_SYS_EVENT, BACK_SYS_HOME and BACK_SYS_NAV all hold "BackSys", so a receiver
     * comparing values sees one event whichever of the four a caller passed; giving one a new
     * value changes what existing receivers match.
     */
    public static final String BACK_SYS = "BackSys";
    public static final String ALL_THING_LIST_MODE_RESTORE_KEY = "AllThing_ListModeRestore_Key";
    public static final String SHARE = "Share";

    public static final String BACK_BTN = "BackBtn";
    public static final String SHARE_PAGE = "Share_Page";
    /**
     * OK_BTN and OK_BTN_EVENT both hold "OkBtn"; OK holds the different text "Ok", so it does not
     * match either of them.
     */
    public static final String OK_BTN = "OkBtn";
    public static final String HOME_PAGE = "Home";
    /**
     * Same value as BACK_SYS.
     */
    public static final String BACK_SYS_EVENT = "BackSys";
    /**
     * STATISTICS_PAGE, STATISTICS_TAB and STATISTICS_EVENT all hold "Statistics", so all three
     * name one event when compared by value.
     */
    public static final String STATISTICS_PAGE = "Statistics";
    public static final String DONATE_DREAM_CHANGE_MONEY = "DonateDream_ChangeMoney";
    public static final String THING_DETAIL_PAGE = "ThingDetail";
    public static final String DONATE_COFFEE_CHANGE_MONEY = "DonateCoffee_ChangeMoney";
    /**
     * LOGIN_TRIGGER and LOGIN_TRIGGER_SOURCE have distinct values, so the trigger name and its
     * source field stay separate.
     */
    public static final String LOGIN_TRIGGER = "Login_Trigger";
    public static final String CHANGE_MONEY_TYPE = "ChangeMoney_Type";
    public static final String LOGIN_TRIGGER_SOURCE = "Login_Trigger_Source";
    public static final String MINUS = "Minus";
    public static final String NAV_DRAWER = "NavDrawer";
    public static final String ADD = "Add";
    public static final String STATISTICS_TAB = "Statistics";
    public static final String DONATE_PAY = "Donate_Pay";
    public static final String TASK_EDIT_TYPE = "Task_Edit_Type";
    public static final String DONATE_PAY_SUCCESS = "Donate_PaySuccess";
    public static final String NEW = "New";
    public static final String DONATE_PAY_TYPE = "Donate_Pay_Type";
    public static final String MODIFY = "Modify";
    public static final String COFFEE = "Coffee";
    public static final String SORT = "Sort";
    public static final String DREAM = "Dream";
    public static final String DELETE = "Delete";
    public static final String RECOMMEND_ITEM_VIEW = "Recommend_ItemView";
    public static final String ALL_THING_CHECK_STATUS = "AllThing_Check_Status";
    public static final String HOME_NAV_OPEN = "Home_NavOpen";
    public static final String RECOMMEND_ITEM_VIEW_KEY = "Recommend_ItemView_Key";
    public static final String FINISH_EVENT = "Finish";
    public static final String HOME_NAV_MENU = "Home_NavMenu";
    public static final String MESG_ITEM_VIEW = "Mesg_ItemView";
    public static final String UNFINISH = "Unfinish";
    public static final String HOME_TASK_VIEW = "Home_Task_View";
    public static final String MESG_ITEM_VIEW_KEY = "Mesg_ItemView_Key";
    public static final String HOME_TASK_LONG_PRESS = "Home_Task_LongPress";
    public static final String HELP_ITEM_VIEW = "Help_ItemView";
    public static final String HOME_TASK_CHECK = "Home_Task_Check";
    public static final String HELP_ITEM_VIEW_KEY = "Help_ItemView_Key";
    public static final String HOME_TASK_EDIT = "Home_Task_Edit";
    public static final String SETTING_EVENT = "Setting";
    public static final String HOME_TOMATO_BEGIN = "Home_TomatoBegin";
    public static final String SETTING_KEY = "Setting_Key";
    public static final String HOME_TOMATO_TASK_TYPE = "Home_Tomato_TaskType";
    public static final String WORK_TIME = "WorkTime";
    public static final String EXIST_TASK = "ExistTask";
    public static final String SHORT_REST_TIME = "ShortRestTime";
    public static final String UNTITLED_TASK = "UntitledTask";
    public static final String LONG_REST_TIME = "LongRestTime";
    public static final String HOME_LIST_MODE_RESTORE = "Home_ListModeRestore";
    public static final String ALERT_RING = "AlertRing";
    public static final String HOME_LIST_MODE_RESTORE_KEY = "Home_ListModeRestore_Key";
    public static final String RING_TYPE = "RingType";
    /**
     * Same value as BACK_SYS.
     */
    public static final String BACK_SYS_HOME = "BackSys";
    public static final String ALERT_VIBRATE = "AlertVibrate";
    public static final String OK_BTN_EVENT = "OkBtn";
    public static final String SCREEN_ON = "ScreenOn";
    public static final String NAV_DRAWER_ITEM_CLICK = "NavDrawer_ItemClick";
    public static final String CLOSE_NET = "CloseNet";
    public static final String NAV_DRAWER_ITEM_KEY = "NavDrawer_ItemKey";
    public static final String CHECK_UPDATE = "CheckUpdate";
    public static final String LOGIN_EVENT = "Login";
    public static final String ABOUT = "About";
    public static final String ALL_THING = "AllThing";
    public static final String ABOUT_EMAIL_CONTACT = "About_Email_Contact";
    public static final String STATISTICS_EVENT = "Statistics";
    public static final String TASK_EDIT_OPERATION = "TaskEdit_Operation";
    public static final String LIKE = "Like";
    public static final String TASK_EDIT_OPERATION_KEY = "TaskEdit_Opertation_Key";
    public static final String DONATE_DREAM = "Donate_Dream";
    public static final String OK = "Ok";
    public static final String DONATE_COFFEE = "Donate_Coffee";
    public static final String CANCEL = "Cancel";
    public static final String RECOMMEND = "Recommend";
    /**
     * Same value as BACK_SYS.
     */
    public static final String BACK_SYS_NAV = "BackSys";
    public static final String ABOUT_NAV = "About_Nav";
    public static final String TIMING_WORK = "TimingWork";
    public static final String MESG = "Mesg";
    public static final String TIMING_REST = "TimingRest";
    public static final String HELP = "Help";
    public static final String TIMING_ACTION = "Timing_Action";

}
