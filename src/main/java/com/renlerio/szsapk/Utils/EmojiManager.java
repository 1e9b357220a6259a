/*
 * Builds, once, a lookup from emoji text such as "(good)" to its drawable resource by pairing two
 * parallel arrays by index. getInstance creates the single instance on first use.
 */
package com.renlerio.szsapk.Utils;

import com.renlerio.szsapk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情：UtilEnum.REGEX 匹配的每个表情文字对应一张图片
 */
public class EmojiManager {
	private static EmojiManager instance;
	/** 表情文字，如"(疑问)"，到图片资源ID */
	public Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	/**
	 * Private, so the map is built only through getInstance.
	 */
	private EmojiManager() {
		// Keys must match the text exactly, brackets and case included; a repeated name would
		// overwrite the earlier entry.
		String[] names = {
				"(疑问)",
				"(吃惊)",
				"(鄙视)",
				"(呕吐)",
				"(拜拜)",
				"(大笑)",
				"(衰)",
				"(色)",
				"(哼)",
				"(挤眼)",
				"(流泪)",
				"(偷笑)",
				"(鲜花)",
				"(流汗)",
				"(good)",
				"(困)",
				"(抓狂)",
				"(挖鼻屎)",
				"(心碎)",
				"(心)",
				"(发怒)",
				"(晕)",
				"(威武)",
				"(蛋糕)",
				"(害羞)",
				"(嘻嘻)",
				"(失望)",
				"(难过)",
				"(怒骂)",
				"(闭嘴)",
				"(围观)",
				"(酷)",
				"(钱)",
				"(囧)",
				"(懒得理你)",
				"(痛打)",
				"(阴险)",
				"(神马)",
				"(思考)",
				"(睡)",
				"(右哼哼)",
				"(左哼哼)",
				"(可爱)",
				"(亲吻)",
				"(可怜)",
				"(握手)",
				"(给力)",
				"(胜利)",
				"(黑线)",
		};
		// Entry i pairs with names[i], so "(疑问)" maps to emoji_01 and "(黑线)" to emoji_49. Both
		// arrays hold 49 entries, and their orders must stay in step.
		int[] images = {
				R.drawable.emoji_01,
				R.drawable.emoji_02,
				R.drawable.emoji_03,
				R.drawable.emoji_04,
				R.drawable.emoji_05,
				R.drawable.emoji_06,
				R.drawable.emoji_07,
				R.drawable.emoji_08,
				R.drawable.emoji_09,
				R.drawable.emoji_10,
				R.drawable.emoji_11,
				R.drawable.emoji_12,
				R.drawable.emoji_13,
				R.drawable.emoji_14,
				R.drawable.emoji_15,
				R.drawable.emoji_16,
				R.drawable.emoji_17,
				R.drawable.emoji_18,
				R.drawable.emoji_19,
				R.drawable.emoji_20,
				R.drawable.emoji_21,
				R.drawable.emoji_22,
				R.drawable.emoji_23,
				R.drawable.emoji_24,
				R.drawable.emoji_25,
				R.drawable.emoji_26,
				R.drawable.emoji_27,
				R.drawable.emoji_28,
				R.drawable.emoji_29,
				R.drawable.emoji_30,
				R.drawable.emoji_31,
				R.drawable.emoji_32,
				R.drawable.emoji_33,
				R.drawable.emoji_34,
				R.drawable.emoji_35,
				R.drawable.emoji_36,
				R.drawable.emoji_37,
				R.drawable.emoji_38,
				R.drawable.emoji_39,
				R.drawable.emoji_40,
				R.drawable.emoji_41,
				R.drawable.emoji_42,
				R.drawable.emoji_43,
				R.drawable.emoji_44,
				R.drawable.emoji_45,
				R.drawable.emoji_46,
				R.drawable.emoji_47,
				R.drawable.emoji_48,
				R.drawable.emoji_49
		};
		// The loop runs over names, so images must be at least as long; any extra images would be
		// ignored.
		for (int i = 0; i < names.length; i++) {
			emojiMap.put(names[i], images[i]);
		}
	}

	public static EmojiManager getInstance() {
		if (instance == null)
			instance = new EmojiManager();
		return instance;
	}
}
