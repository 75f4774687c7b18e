/*
 * Holds the classify screen's state and publishes it to observers through LiveData. dahui sends a
 * request through HomeModel. On success, it marks the shared state as done and succeeded, then
 * posts it. getStateResId picks a drawable from an item's name and its selected flag.
 */
package com.xh.wronganswer.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.xh.wronganswer.home.model.SelectItem
import com.xh.wronganswermodule.R

class ClassifyViewModel :ViewModel(){
    /**
     * Each post sends the same ClassifyState instance, mutated in place, so observers see its
     * current fields rather than a snapshot.
     */
    var stateChange = MutableLiveData<ClassifyState>()
    private var state = ClassifyState()


    /**
     * Only the one-shot doDahui flag is cleared here; dahuiSuccess keeps its last value.
     */
    private fun resetState() {
        state.doDahui = false
    }

    fun dahui(roomId :Long,taskId :Long,ids :List<Long>){
        // The failure callback is empty, so a failed request posts no state.
        HomeModel.dahui(roomId,taskId,ids,{
            resetState()
            state.doDahui = true
            state.dahuiSuccess = true
            stateChange.value = state
        },{

        })
    }
    /**
     * Selected items get filled category icons and unselected items get coloured shapes. A name
     * that matches no CATEGORY constant falls back to a generic icon; for example, a selected
     * CATEGORY2 item gives daxuanzhongju.
     */
    fun getStateResId(selectItem :SelectItem): Int {
        return if(selectItem.selected){
            when(selectItem.name){
                ClassifyActivity.CATEGORY1->{
                    R.drawable.daxuanzhongfen
                }
                ClassifyActivity.CATEGORY2->{
                    R.drawable.daxuanzhongju
                }
                ClassifyActivity.CATEGORY3->{
                    R.drawable.daxuanzhongzi
                }
                ClassifyActivity.CATEGORY4->{
                    R.drawable.daxuanzhonglv
                }
                else->{
                    R.drawable.cuotixuanzhong_icon
                }
            }
        }else{
            when(selectItem.name){
                ClassifyActivity.CATEGORY1->{
                    R.drawable.shape_category_icon_pink
                }
                ClassifyActivity.CATEGORY2->{
                    R.drawable.shape_category_icon_yellow
                }
                ClassifyActivity.CATEGORY3->{
                    R.drawable.shape_category_icon_purple
                }
                ClassifyActivity.CATEGORY4->{
                    R.drawable.shape_category_icon_green
                }
                else->{
                    R.drawable.cuotiweixuanzhong_icon
                }
            }
        }
    }
}
