package com.epson.homecraftlabel.common;

import java.util.List;

public abstract class BaseItemList<T> {

	protected T mCheckedItem;

	/**
	 * 現在選択されている{@link T}を取得する。
	 * @return 選択中の項目
	 */
	public T getCheckedItem()
	{
		return mCheckedItem;
	}

	/**
	 * {@link T}を選択状態にする。
	 * @param item
	 */
	public void checkItem(T item)
	{
		// Only an item in getItemList() can become checked. Null or unknown items leave the
		// current choice unchanged.
		if (item != null && getItemList().contains(item)) {
			mCheckedItem = item;
		}
	}

	/**
	 * {@link T}リストを取得する。
	 * @return リスト
	 */
	public abstract List<T> getItemList();

}
