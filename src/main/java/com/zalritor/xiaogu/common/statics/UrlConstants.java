/*
 * Collects the server endpoint paths as string constants, grouped by the first path segment,
 * together with the base address in IP1. Paths have no leading slash while IP1 ends in one, so
 * joining IP1 and any path as plain strings gives exactly one separator between them. Paths that
 * end in a slash take a further segment appended straight after them, with no separator of its
 * own.
 */
package com.zalritor.xiaogu.common.statics;

public class UrlConstants {
    /**
     * User group; wsui and cimage end in a slash and expect a trailing segment, the rest are
     * complete paths.
     */
    public final static String USERWSUI = "user/wsui/";
    public final static String USERALLUNIVERSITY = "user/alluniversity";
    public final static String USERUPDATE_TEL_EMAIL = "user/update_tel_email";
    public final static String USERBIND_TEL_EMAIL = "user/bind_tel_email";
    public final static String USERFEEDBACK = "user/feedback";
    public final static String USERUPDATE_PWD = "user/update_pwd";
    public final static String USERCIMAGE = "user/cimage/";
    /**
     * Ends in a slash, so a further segment goes right after it.
     */
    public final static String HOMEGET_INFO = "home/get_info/";
    /**
     * Login group: these four paths are used as they stand.
     */
    public final static String LOGINSEND = "login/send";
    public final static String LOGINFORGET_PWD = "login/forget_pwd";
    public final static String LOGINUSER_LOGIN = "login/user_login";
    public final static String LOGINUSER_REG = "login/user_reg";
    /**
     * Only entry under the website segment.
     */
    public final static String WEBSITECHECK_NEW = "website/check_new";
    /**
     * Classes group; course, mycourse and getjie end in a slash, and studentCount keeps its
     * camelCase in the string although the constant name is uppercase.
     */
    public final static String CLASSESDEL = "classes/del";
    public final static String CLASSESGIVEUP = "classes/giveup";
    public final static String CLASSESNEWDETAIL = "classes/newdetail";
    public final static String CLASSESSTUDENTCOUNT = "classes/studentCount";
    public final static String CLASSESCOURSE = "classes/course/";
    public final static String CLASSESMYCOURSE = "classes/mycourse/";
    public final static String CLASSESDETAIL = "classes/detail";
    public final static String CLASSESSTUDENTADDCLASS = "classes/studentaddclass";
    public final static String CLASSESGETJIE = "classes/getjie/";
    public final static String CLASSESGET_TIMES = "classes/get_times";
    public final static String CLASSESINSERTS = "classes/inserts";
    public final static String CLASSESGET_CLASS = "classes/get_class";
    public final static String CLASSESALLCLASS = "classes/allclass";
    public final static String CLASSESRELEASE_NOTICE = "classes/release_notice";
    /**
     * Article group; zx_banner, category, detail, sear, insert_watch_video and article_list end in
     * a slash and take a trailing segment.
     */
    public final static String ARTICLECOMMENTLIST = "article/commentlist";
    public final static String ARTICLENEWDELWATCH = "article/newdelwatch";
    public final static String ARTICLECOLLECT = "article/collect";
    public final static String ARTICLEZX_BANNER = "article/zx_banner/";
    public final static String ARTICLECATEGORY = "article/category/";
    public final static String ARTICLEDETAIL = "article/detail/";
    public final static String ARTICLECOMMENT = "article/comment";
    public final static String ARTICLEIS_COLLECT = "article/is_collect";
    public final static String ARTICLEMORE = "article/more";
    public final static String ARTICLESEAR = "article/sear/";
    public final static String ARTICLECOLLECT_LIST = "article/collect_list";
    public final static String ARTICLEWATCH_RECORD = "article/watch_record";
    public final static String ARTICLEINSERT_WATCH_VIDEO = "article/insert_watch_video/";
    public final static String ARTICLECOLLECT_DEL = "article/collect_del";
    public final static String ARTICLEINSERT_WATCH_RECORD = "article/insert_watch_record";
    public final static String ARTICLEARTICLE_LIST = "article/article_list/";
    public final static String ARTICLEDELWATCH = "article/delwatch";
    /**
     * Book group; only get_chapter ends in a slash.
     */
    public final static String BOOKBOOKWATCH = "book/bookwatch";
    public final static String BOOKBOOKWATCHVIDEO = "book/bookwatchvideo";
    public final static String BOOKALL_BOOK = "book/all_book";
    public final static String BOOKSIGNLIST = "book/signlist";
    public final static String BOOKSTUDYS = "book/studys";
    public final static String BOOKGET_CHAPTER = "book/get_chapter/";
    /**
     * Question group; delAnswer is camelCase in the string, so copy the string, not the constant
     * name, when matching the server path.
     */
    public final static String QUESTIONDELNOTICE = "question/delnotice";
    public final static String QUESTIONUSER_QUESTION = "question/user_question";
    public final static String QUESTIONDETAIL = "question/detail";
    public final static String QUESTIONMYANSWER = "question/myanswer";
    public final static String QUESTIONDELQUESTION = "question/delquestion";
    public final static String QUESTIONANSWER_QUESTION = "question/answer_question";
    public final static String QUESTIONRELEASE_QUESTIONS = "question/release_questions";
    public final static String QUESTIONDELANSWER = "question/delAnswer";
    public final static String QUESTIONNEWNOTICE = "question/newnotice";
    /**
     * Preview group: three complete paths.
     */
    public final static String PREVIEWPREVIEWDETAIL = "preview/previewdetail";
    public final static String PREVIEWMYPREVIEW = "preview/mypreview";
    public final static String PREVIEWADDPREVIEW = "preview/addpreview";
    /**
     * Sign group; every path here is camelCase after the slash, unlike the uppercase constant
     * names.
     */
    public final static String SIGNSTUDENTTOSIGN = "sign/studentToSign";
    public final static String SIGNTEACHERSENDSIGN = "sign/teacherSendSign";
    public final static String SIGNSELECTSTUDENTBYSIGNID = "sign/selectStudentBySignId";
    public final static String SIGNTEACHERDELSIGN = "sign/teacherDelSign";
    public final static String SIGNUPDATESIGNSHOW = "sign/updateSignShow";
    public final static String MESSAGEWINDOWMESSAGE = "message/windowMessage";
    public final static String POW = "xiaogu";
    /**
     * Base address that every relative path above is meant to follow; changing it retargets all
     * endpoints at once.
     */
    public final static String IP1 = "https://api.example/index.php/";
}
