/*
 * Checks the bill arithmetic and line bookkeeping of DiningBill, using lines built by the line()
 * helper. The helper fills every field and calls calculateAmount once, before the tests change any
 * fields. The tests cover which lines count toward the totals, when AddBilllineAutoMerge folds a
 * new line into an existing one, and whether clearCheckoutLines removes every checked-out line.
 */
package obmevex.dining.service.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DiningBillTest {

	/**
	 * A discount of 10 leaves the price unchanged, as the weighed line's amount of 1.5 × 20 + 4 =
	 * 34 shows. The amount is computed here, so fields set later need another calculateAmount
	 * call.
	 */
	private static DiningBillLine line(String productID, double quantity, double price, boolean isNew) {
		DiningBillLine line = new DiningBillLine();
		line.setProductID(productID);
		line.setQuantity(quantity);
		line.setPrice(price);
		line.setDiscount(10);
		line.setStatusID("JI_QI");
		line.setNew(isNew);
		line.calculateAmount();
		return line;
	}

	@Test
	public void totalsSkipCheckedOutLinesAndCountAWeighedAddPriceOnce() {
		DiningBill bill = new DiningBill();
		DiningBillLine discounted = line("P1", 2, 10, false);
		discounted.setAddPrice(3);
		discounted.setDiscount(8);
		DiningBillLine weighed = line("P2", 1.5, 20, false);
		weighed.setWeight(true);
		weighed.setAddPrice(4);
		DiningBillLine checkedOut = line("P3", 5, 100, false);
		checkedOut.setCheckout(true);
		bill.AddBillline(discounted).AddBillline(weighed).AddBillline(checkedOut);
		bill.calculateAmount();

		// The discounted line spends 2 × (10 + 3) = 26. The weighed line spends 1.5 × 20 + 4 = 34,
		// counting the add price once rather than per unit. The checked-out line's 500 is left
		// out.
		assertEquals(26 + 34, bill.getExpendAmount(), 0.001);
		// Only the discount of 8 reduces anything: 26 × (1 − 0.8) = 5.2. That makes payable 60 −
		// 5.2 = 54.8 and quantity 2 + 1.5 = 3.5.
		assertEquals(5.2, bill.getDiscountAmount(), 0.001);
		assertEquals(54.8, bill.getPayableAmount(), 0.001);
		assertEquals(3.5, bill.getTotalQty(), 0.001);

		// The line amounts are stale because add price and discount were set after the helper ran;
		// recalculating gives 26 × 0.8 = 20.8.
		discounted.calculateAmount();
		weighed.calculateAmount();
		assertEquals(20.8, discounted.getAmount(), 0.001);
		assertEquals(34, weighed.getAmount(), 0.001);
	}

	@Test
	public void mergesOnlyTheSameNewLine() {
		DiningBill bill = new DiningBill();
		DiningBillLine sent = line("P1", 1, 10, false);
		DiningBillLine first = line("P1", 1, 10, true);
		// The sent line is not new, so the first new P1 line is appended beside it. The second new
		// P1 line is then folded into that one: quantity 1 + 2 = 3, amount 30.
		bill.AddBillline(sent).AddBilllineAutoMerge(first);
		bill.AddBilllineAutoMerge(line("P1", 2, 10, true));
		assertEquals(2, bill.getBilllines().size());
		assertSame(first, bill.getBilllines().get(1));
		assertEquals(3, first.getQuantity(), 0);
		assertEquals(30, first.getAmount(), 0.001);

		DiningBillLine spicy = line("P1", 1, 10, true);
		spicy.setDiningNotes("加辣");
		// Dining notes make this line differ, so it is appended rather than merged.
		bill.AddBilllineAutoMerge(spicy);
		assertEquals(3, bill.getBilllines().size());
	}

	@Test
	public void clearsEveryCheckedOutLine() {
		DiningBill bill = new DiningBill();
		DiningBillLine a = line("P1", 1, 1, false);
		DiningBillLine b = line("P2", 1, 1, false);
		DiningBillLine c = line("P3", 1, 1, false);
		a.setCheckout(true);
		b.setCheckout(true);
		// a and b are adjacent, so both must be removed in a single pass.
		bill.AddBillline(a).AddBillline(b).AddBillline(c);
		bill.clearCheckoutLines();
		assertEquals(1, bill.getBilllines().size());
		assertSame(c, bill.getBilllines().get(0));
	}
}
