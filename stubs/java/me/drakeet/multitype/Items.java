// Stand-in for MultiType's Items: the list of items that an about page shows, in order.
package me.drakeet.multitype;

import java.util.ArrayList;

public class Items extends ArrayList<Object> {
}
