/*
 * Backs a ViewPager2 with a list of fragments built beforehand, handing them out by position
 * instead of creating new ones. Item ids are the fragments' hash codes. containsItem checks an id
 * against the hash codes recorded at construction, which lets FragmentStateAdapter match a page to
 * the same fragment instance.
 */
package com.xh.wronganswer.errordetail.adapter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.xh.wronganswer.errordetail.ui.ErrorDetailFragment

class ErrorDetailAdapter(
    fragmentList: List<ErrorDetailFragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    var fragmentList = fragmentList.toMutableList()
    /**
     * Filled once in init from the constructor list, so only those fragments' ids are accepted by
     * containsItem.
     */
    private var mFragmentHashCodeList: MutableList<Long> = mutableListOf()

    init {
        for (fragment in fragmentList) {
            mFragmentHashCodeList.add(fragment.hashCode().toLong())
        }
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): ErrorDetailFragment {
        return fragmentList[position]
    }

    /**
     * Must use the same hash-code id as mFragmentHashCodeList, or containsItem would report the
     * page's id as absent.
     */
    override fun getItemId(position: Int): Long {
        return fragmentList[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return mFragmentHashCodeList.contains(itemId)
    }
}
