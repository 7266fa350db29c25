package gov.obvovik.note.util;

import java.util.Random;

/**
 * 从列表中随机选取一个不同于指定索引的值。
 */
public class RandomPicker {

    /**
     * 随机返回一个不等于指定索引oldIndex的新下标。
     * @param oldIndex 要排除的下标值
     * @param array 数组对象，仅用于获取长度
     * @return 一个索引值，数组长度大于1时保证不等于oldIndex
     */
    public static int pickDifferentIndex(int oldIndex, int[] array) {
        // An empty array makes nextInt throw. An oldIndex outside the array, or a one-element
        // array, returns the first draw.
        Random random = new Random();
        int newIndex = random.nextInt(array.length);
        while (newIndex == oldIndex && array.length > 1) {
            newIndex = random.nextInt(array.length);
        }
        return newIndex;
    }
}
