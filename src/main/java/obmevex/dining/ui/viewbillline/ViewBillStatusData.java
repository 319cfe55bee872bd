/*
 * Holds the saved state of the bill-line screen: the selected line index, the selected pager page
 * and the first visible list position. Each value starts at -1 until it is set. The object travels
 * as a Parcelable; writeToParcel and CREATOR must write and read the three ints in the same order.
 */
package obmevex.dining.ui.viewbillline;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewBillStatusData implements Parcelable {

	private int selectBillLineIndex = -1;
	private int selectItemPagerIndex = -1;
	private int FirstVisiblePosition = -1;

	public int getSelectBillLineIndex() {
		return selectBillLineIndex;
	}

	public void setSelectBillLineIndex(int selectBillLineIndex) {
		this.selectBillLineIndex = selectBillLineIndex;
	}

	public int getFirstVisiblePosition() {
		return FirstVisiblePosition;
	}

	public void setFirstVisiblePosition(int firstVisiblePosition) {
		FirstVisiblePosition = firstVisiblePosition;
	}

	public int getSelectItemPagerIndex() {
		return selectItemPagerIndex;
	}

	public void setSelectItemPagerIndex(int selectItemPagerIndex) {
		this.selectItemPagerIndex = selectItemPagerIndex;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must match the reads in createFromParcel, or the values would be swapped on
		// restore.
		parcel.writeInt(selectBillLineIndex);
		parcel.writeInt(selectItemPagerIndex);
		parcel.writeInt(FirstVisiblePosition);
	}
	
	public static final Parcelable.Creator<ViewBillStatusData> CREATOR = new Creator<ViewBillStatusData>() {
		
		@Override
		public ViewBillStatusData[] newArray(int size) {
			return new ViewBillStatusData[size];
		}
		
		@Override
		public ViewBillStatusData createFromParcel(Parcel source) {
			// Reads the fields in the order writeToParcel wrote them.
			ViewBillStatusData data = new ViewBillStatusData();
			data.selectBillLineIndex = source.readInt();
			data.selectItemPagerIndex = source.readInt();
			data.FirstVisiblePosition = source.readInt();
			return data;
		}
	};

}
