/*
 * Holds assorted string constants, each read through getStr, including storage keys, a comment
 * separator and an emoticon pattern. The REGEX value escapes every parenthesis, so it matches
 * literal tokens such as "(good)" and captures the whole token as group 1.
 */
package com.renlerio.szsapk.enummanager;

public enum UtilEnum {

    HotKey("hot_key")
    , ConfigData("app_config")
    , RealityFrag("reality_frag")
    , PhotoNotesFrag("photo_naotes")
    , COMMENT_LINE("\n-------------------------------")

    , BUY_TYPE("type")
    , VIP("vip")
    , XDD("xdd")

    // 表情文字匹配
    , REGEX("(\\(疑问\\)|\\(吃惊\\)|\\(鄙视\\)|\\(呕吐\\)|\\(拜拜\\)|\\(大笑\\)|\\(衰\\)|\\(色\\)|\\(哼\\)|\\(挤眼\\)|\\(流泪\\)|\\(偷笑\\)|\\(鲜花\\)|\\(流汗\\)|\\(good\\)|\\(困\\)|\\(抓狂\\)|\\(挖鼻屎\\)|\\(心碎\\)|\\(心\\)|\\(发怒\\)|\\(晕\\)|\\(威武\\)|\\(蛋糕\\)|\\(害羞\\)|\\(嘻嘻\\)|\\(失望\\)|\\(难过\\)|\\(怒骂\\)|\\(闭嘴\\)|\\(围观\\)|\\(酷\\)|\\(钱\\)|\\(囧\\)|\\(懒得理你\\)|\\(痛打\\)|\\(阴险\\)|\\(神马\\)|\\(思考\\)|\\(睡\\)|\\(右哼哼\\)|\\(左哼哼\\)|\\(可爱\\)|\\(亲吻\\)|\\(可怜\\)|\\(握手\\)|\\(给力\\)|\\(胜利\\)|\\(黑线\\))"
    )

    ;

    /**
     * Package-private, so code outside this package reads it through getStr.
     */
    String str;

    UtilEnum(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
