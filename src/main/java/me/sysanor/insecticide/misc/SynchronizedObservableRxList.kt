/*
 * A mutable list paired with an Rx PublishSubject. Each mutating method changes the backing list
 * first and then emits an RxListItem with the change type, position and item, so subscribers can
 * mirror the list. A PublishSubject does not replay past events. A late subscriber can therefore
 * read currentRxList for a snapshot of ADD events and then follow observable for later changes.
 */
package me.sysanor.insecticide.misc

import com.common.android.utils.misc.SynchronizedValue

import kotlin.jvm.JvmField

import rx.Observable
import rx.subjects.PublishSubject

class SynchronizedObservableRxList<T> {

    /**
     * One change event. index is the position affected; CLEAR carries index -1 and a null item.
     */
    data class RxListItem<T>(
            @JvmField var changeType: ChangeType,
            @JvmField var index: Int, @JvmField var item: T?)

    enum class ChangeType {
        ADD, REMOVE, UPDATE, CLEAR
    }

    val list = SynchronizedValue<MutableList<T>>().apply { set(arrayListOf()) }
    val subject = SynchronizedValue<PublishSubject<RxListItem<T>>>().apply { set(PublishSubject.create()) }

    fun add(value: T?) {
        // Null values are dropped and no event is emitted.
        if (null !== value) {
            list.get().add(value)
            // The index is the new last slot: adding to a two-item list reports index 2.
            subject.get().onNext(RxListItem(ChangeType.ADD, list.get().size - 1, value))
        }
    }

    fun addAll(items: List<T>) {
        items.forEach {
            add(it)
        }
    }

    /**
     * Matches by equals and replaces only the first equal element, emitting its index. If nothing
     * matches, no event is sent.
     */
    fun update(value: T) {
        val it = list.get().listIterator()
        while (it.hasNext()) {
            val index = it.nextIndex()
            val next = it.next()
            if (value == next) {
                it.set(value)
                subject.get().onNext(RxListItem(ChangeType.UPDATE, index, value))
                break
            }
        }
    }

    fun contains(t:T): Boolean {
        return list.get().contains(t)
    }

    /**
     * Same as update, but matches only the identical instance.
     */
    fun updateByReference(value: T) {
        val it = list.get().listIterator()
        while (it.hasNext()) {
            val index = it.nextIndex()
            val next = it.next()
            if (value === next) {
                it.set(value)
                subject.get().onNext(RxListItem(ChangeType.UPDATE, index, value))
                break
            }
        }
    }

    /**
     * Walks to the given position. An index outside 0 until size matches nothing, so the list is
     * unchanged and no event is emitted.
     */
    fun updateAt(index: Int, value: T) {
        val it = list.get().listIterator()
        while (it.hasNext()) {
            val i = it.nextIndex()
            it.next()
            if (i == index) {
                it.set(value)
                subject.get().onNext(RxListItem(ChangeType.UPDATE, index, value))
                break
            }
        }
    }


    fun clear() {
        list.get().clear()
        subject.get().onNext(RxListItem(ChangeType.CLEAR, -1, null))
    }

    fun remove(value : T) {
        // The index is taken before removal so the event reports where the item stood. remove then
        // drops that same first equal element.
        val index = list.get().indexOf(value)
        if (index < 0) return
        list.get().remove(value)
        subject.get().onNext(RxListItem(ChangeType.REMOVE, index, value))
    }

    val observable: Observable<RxListItem<T>> get() = subject.get()

    val currentList: Observable<T> get() {
        return Observable.from(list.get())
    }

    val currentRxList: Observable<RxListItem<T>> get() {
        // Replays the current contents as ADD events with indexes 0 to size-1, matching what a
        // fresh subscriber would have seen.
        return Observable.from(list.get().mapIndexed { index, t -> RxListItem(ChangeType.ADD, index, t) })
    }

}
