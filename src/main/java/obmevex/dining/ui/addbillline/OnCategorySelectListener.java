package obmevex.dining.ui.addbillline;

import org.json.JSONObject;

/**
 * 分类选择监听
 *
 */
public interface OnCategorySelectListener {
	/**
	 * 选中分类时回调
	 * @param categoryJo 选中的分类
	 */
	void onChanged(JSONObject categoryJo);
}
