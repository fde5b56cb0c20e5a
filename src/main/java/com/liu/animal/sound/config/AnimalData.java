/*
 * Holds the static resource tables every game reads: drawable and raw ids, display strings and
 * target activity classes. Arrays within one section are parallel, so one index selects a single
 * item's first frame, second frame, sound, effect and title together; changing the length or order
 * of one array without the others shifts every lookup after that point. Several tables repeat the
 * same ids under different names so that each game has its own array. Nothing is computed, and
 * each array gets its contents once in its initializer.
 */
package com.liu.animal.sound.config;

import com.liu.animal.sound.R;
import com.liu.animal.sound.activity.AnimalSingActivity;
import com.liu.animal.sound.activity.PoetryActivity;
import com.liu.animal.sound.activity.SplashAdActivity;

/**
 * 各玩法用到的数据：动物、恐龙、数字、古诗等资源与文字，同一组的数组按下标一一对应
 */

public class AnimalData {

    // ==================== 认识动物（陆地 0-7，海洋 8-12，天空 13-17） ====================

    public static final int[] firstImages = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_cow_1,
            R.drawable.animal_sheep_1, R.drawable.animal_pig_1, R.drawable.animal_horse_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1,
            R.drawable.animal_whale_1, R.drawable.animal_dolphin_1, R.drawable.animal_seal_1,
            R.drawable.animal_crab_1, R.drawable.animal_penguin_1,
            R.drawable.animal_sparrow_1, R.drawable.animal_eagle_1, R.drawable.animal_owl_1,
            R.drawable.animal_parrot_1, R.drawable.animal_pigeon_1
    };

    /**
     * Second frame for each animal in firstImages at the same index; this array, firstImages,
     * sounds, effects and titles all hold 18 entries.
     */
    public static final int[] secondImages = {
            R.drawable.animal_cat_2, R.drawable.animal_dog_2, R.drawable.animal_cow_2,
            R.drawable.animal_sheep_2, R.drawable.animal_pig_2, R.drawable.animal_horse_2,
            R.drawable.animal_rabbit_2, R.drawable.animal_monkey_2,
            R.drawable.animal_whale_2, R.drawable.animal_dolphin_2, R.drawable.animal_seal_2,
            R.drawable.animal_crab_2, R.drawable.animal_penguin_2,
            R.drawable.animal_sparrow_2, R.drawable.animal_eagle_2, R.drawable.animal_owl_2,
            R.drawable.animal_parrot_2, R.drawable.animal_pigeon_2
    };

    /**
     * 动物叫声
     */
    public static final int[] sounds = {
            R.raw.sound_cat, R.raw.sound_dog, R.raw.sound_cow,
            R.raw.sound_sheep, R.raw.sound_pig, R.raw.sound_horse,
            R.raw.sound_rabbit, R.raw.sound_monkey,
            R.raw.sound_whale, R.raw.sound_dolphin, R.raw.sound_seal,
            R.raw.sound_crab, R.raw.sound_penguin,
            R.raw.sound_sparrow, R.raw.sound_eagle, R.raw.sound_owl,
            R.raw.sound_parrot, R.raw.sound_pigeon
    };

    /**
     * 动物出场音效
     */
    public static final int[] effects = {
            R.raw.effect_land, R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_land, R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_sea, R.raw.effect_sea, R.raw.effect_sea,
            R.raw.effect_sea, R.raw.effect_sea,
            R.raw.effect_sky, R.raw.effect_sky, R.raw.effect_sky,
            R.raw.effect_sky, R.raw.effect_sky
    };

    /**
     * Display names at the same index, so index 8 gives the whale frames, sound_whale, effect_sea
     * and 鲸鱼.
     */
    public static final String[] titles = {
            "小猫", "小狗", "奶牛",
            "绵羊", "小猪", "骏马",
            "小兔", "猴子",
            "鲸鱼", "海豚", "海豹",
            "螃蟹", "企鹅",
            "麻雀", "老鹰", "猫头鹰",
            "鹦鹉", "鸽子"
    };

    /**
     * 每一类至少五个，开头五个的声音会先加载
     */
    public static final int[] landIndexes = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Sea animals are positions 8 to 12 of the 18-entry arrays, so these numbers index firstImages
     * and the rest directly.
     */
    public static final int[] seaIndexes = {8, 9, 10, 11, 12};
    /**
     * Sky animals are 13 to 17, ending at the last valid index; a new animal needs an entry in
     * every parallel array before its index can be listed here.
     */
    public static final int[] skyIndexes = {13, 14, 15, 16, 17};
    /**
     * Every index from 0 to 17 in order; its length has to equal the length of the parallel
     * arrays.
     */
    public static final int[] allIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    // ==================== 动物填空、数一数飞过的动物 ====================

    public static final int[] ANIMAL_IMAGES = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_cow_1,
            R.drawable.animal_sheep_1, R.drawable.animal_pig_1, R.drawable.animal_horse_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1
    };

    /**
     * Second frames for ANIMAL_IMAGES at the same index; the eight entries match indexes 0 to 7 of
     * firstImages and secondImages.
     */
    public static final int[] ANIMAL_IMAGES_ALT = {
            R.drawable.animal_cat_2, R.drawable.animal_dog_2, R.drawable.animal_cow_2,
            R.drawable.animal_sheep_2, R.drawable.animal_pig_2, R.drawable.animal_horse_2,
            R.drawable.animal_rabbit_2, R.drawable.animal_monkey_2
    };

    /**
     * Sounds for the eight land animals in ANIMAL_IMAGES order.
     */
    public static final int[] ANIMAL_SOUNDS = {
            R.raw.sound_cat, R.raw.sound_dog, R.raw.sound_cow,
            R.raw.sound_sheep, R.raw.sound_pig, R.raw.sound_horse,
            R.raw.sound_rabbit, R.raw.sound_monkey
    };

    /**
     * All eight use the land effect, as effects does at indexes 0 to 7.
     */
    public static final int[] ANIMAL_EFFECTS = {
            R.raw.effect_land, R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_land, R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_land, R.raw.effect_land
    };

    /**
     * Names for the eight entries above, in the same order.
     */
    public static final String[] ANIMAL_TITLES = {
            "小猫", "小狗", "奶牛",
            "绵羊", "小猪", "骏马",
            "小兔", "猴子"
    };

    // ==================== 恐龙（恐龙乐园、听声辨动物、涂颜色） ====================

    public static final int[] animalImages = {
            R.drawable.dino_tyrannosaurus_1, R.drawable.dino_triceratops_1, R.drawable.dino_stegosaurus_1,
            R.drawable.dino_pterosaur_1, R.drawable.dino_brachiosaurus_1, R.drawable.dino_ankylosaurus_1
    };

    /**
     * Holds the same ids in the same order as animalImages; an edit to one of the two needs the
     * same edit in the other to keep them alike.
     */
    public static final int[] firstImageIds = {
            R.drawable.dino_tyrannosaurus_1, R.drawable.dino_triceratops_1, R.drawable.dino_stegosaurus_1,
            R.drawable.dino_pterosaur_1, R.drawable.dino_brachiosaurus_1, R.drawable.dino_ankylosaurus_1
    };

    /**
     * Second frame of each dinosaur, paired by index with firstImageIds.
     */
    public static final int[] secondImageIds = {
            R.drawable.dino_tyrannosaurus_2, R.drawable.dino_triceratops_2, R.drawable.dino_stegosaurus_2,
            R.drawable.dino_pterosaur_2, R.drawable.dino_brachiosaurus_2, R.drawable.dino_ankylosaurus_2
    };

    /**
     * 恐龙脚步音效
     */
    public static final int[] animalEffects = {
            R.raw.effect_dino, R.raw.effect_dino, R.raw.effect_dino,
            R.raw.effect_dino, R.raw.effect_dino, R.raw.effect_dino
    };

    /**
     * 恐龙叫声
     */
    public static final int[] animalSounds = {
            R.raw.sound_dino_tyrannosaurus, R.raw.sound_dino_triceratops, R.raw.sound_dino_stegosaurus,
            R.raw.sound_dino_pterosaur, R.raw.sound_dino_brachiosaurus, R.raw.sound_dino_ankylosaurus
    };

    /**
     * The same six names in the same order as animalNames; both must stay in step with the
     * six-entry dinosaur image and sound arrays.
     */
    public static final String[] animalTitles = {
            "霸王龙", "三角龙", "剑龙",
            "翼龙", "腕龙", "甲龙"
    };

    public static final String[] animalNames = {
            "霸王龙", "三角龙", "剑龙",
            "翼龙", "腕龙", "甲龙"
    };

    // ==================== 神奇盒子 ====================

    public static final int[] boxFirstFrames = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_pig_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1
    };

    /**
     * Second frames for boxFirstFrames; the five box arrays are a subset of the animal list (cat,
     * dog, pig, rabbit, monkey) paired by index.
     */
    public static final int[] boxSecondFrames = {
            R.drawable.animal_cat_2, R.drawable.animal_dog_2, R.drawable.animal_pig_2,
            R.drawable.animal_rabbit_2, R.drawable.animal_monkey_2
    };

    /**
     * One sound per box animal, at the same index as the frames.
     */
    public static final int[] boxAnimalSounds = {
            R.raw.sound_cat, R.raw.sound_dog, R.raw.sound_pig,
            R.raw.sound_rabbit, R.raw.sound_monkey
    };

    public static final int[] boxEffects = {
            R.raw.effect_land, R.raw.effect_land, R.raw.effect_land,
            R.raw.effect_land, R.raw.effect_land
    };

    /**
     * Names for the five box animals by index; boxSounds below is not index-matched and has its
     * own length of three.
     */
    public static final String[] boxTitles = {
            "小猫", "小狗", "小猪",
            "小兔", "猴子"
    };

    /**
     * 开盒时随机播放的音效
     */
    public static final int[] boxSounds = {
            R.raw.box_pop_1, R.raw.box_pop_2, R.raw.box_pop_3
    };

    // ==================== 角色（至少三个） ====================

    public static final int[] characterImages = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_pig_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1, R.drawable.animal_parrot_1
    };

    /**
     * Names paired by index with characterImages; the parrot at index 5 is the one character
     * outside the land list.
     */
    public static final String[] characterNames = {
            "小猫", "小狗", "小猪",
            "小兔", "猴子", "鹦鹉"
    };

    /**
     * One sound per character at the same index, so all three character arrays hold six entries.
     */
    public static final int[] characterSounds = {
            R.raw.sound_cat, R.raw.sound_dog, R.raw.sound_pig,
            R.raw.sound_rabbit, R.raw.sound_monkey, R.raw.sound_parrot
    };

    // ==================== 动物吃什么（至少五页，开头五页的声音会先加载） ====================

    public static final int[] firstFrames = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_rabbit_1,
            R.drawable.animal_monkey_1, R.drawable.animal_cow_1, R.drawable.animal_parrot_1
    };

    /**
     * Second frame per page, paired with firstFrames; all eight page arrays in this section hold
     * six entries.
     */
    public static final int[] secondFrames = {
            R.drawable.animal_cat_2, R.drawable.animal_dog_2, R.drawable.animal_rabbit_2,
            R.drawable.animal_monkey_2, R.drawable.animal_cow_2, R.drawable.animal_parrot_2
    };

    /**
     * 动物叫声
     */
    public static final int[] pageAnimalSounds = {
            R.raw.sound_cat, R.raw.sound_dog, R.raw.sound_rabbit,
            R.raw.sound_monkey, R.raw.sound_cow, R.raw.sound_parrot
    };

    /**
     * 朗读每页文字的语音
     */
    public static final int[] voiceIds = {
            R.raw.voice_food_cat, R.raw.voice_food_dog, R.raw.voice_food_rabbit,
            R.raw.voice_food_monkey, R.raw.voice_food_cow, R.raw.voice_food_parrot
    };

    /**
     * Page text by index: page 3 is the monkey page, with food_banana, voice_food_monkey and
     * bg_farm.
     */
    public static final String[] pageTitles = {
            "小猫爱吃鱼", "小狗爱啃骨头", "小兔爱吃萝卜",
            "猴子爱吃香蕉", "奶牛爱吃青草", "鹦鹉爱吃瓜子"
    };

    /**
     * 每页的背景图
     */
    public static final int[] pageBackgrounds = {
            R.drawable.bg_farm, R.drawable.bg_farm, R.drawable.bg_farm,
            R.drawable.bg_farm, R.drawable.bg_farm, R.drawable.bg_sky
    };

    /**
     * 每页动物的食物图
     */
    public static final int[] pageFoods = {
            R.drawable.food_fish, R.drawable.food_bone, R.drawable.food_carrot,
            R.drawable.food_banana, R.drawable.food_grass, R.drawable.food_seed
    };

    /**
     * 吃东西的音效
     */
    public static final int[] effectIds = {
            R.raw.effect_eat, R.raw.effect_eat, R.raw.effect_eat,
            R.raw.effect_eat, R.raw.effect_eat, R.raw.effect_eat
    };

    // ==================== 图形归类：陆地、海洋、天空、恐龙四组卡牌 ====================

    public static final int[] FIRST_GROUP = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_cow_1,
            R.drawable.animal_sheep_1, R.drawable.animal_pig_1, R.drawable.animal_horse_1
    };

    /**
     * Sea group of five cards; the four groups have 6, 5, 5 and 6 entries, so any pick inside a
     * group has to use that group's own length.
     */
    public static final int[] SECOND_GROUP = {
            R.drawable.animal_whale_1, R.drawable.animal_dolphin_1, R.drawable.animal_seal_1,
            R.drawable.animal_crab_1, R.drawable.animal_penguin_1
    };

    /**
     * Sky group, the same drawables as firstImages at indexes 13 to 17.
     */
    public static final int[] THIRD_GROUP = {
            R.drawable.animal_sparrow_1, R.drawable.animal_eagle_1, R.drawable.animal_owl_1,
            R.drawable.animal_parrot_1, R.drawable.animal_pigeon_1
    };

    /**
     * Dinosaur group, the same ids in the same order as animalImages.
     */
    public static final int[] FOURTH_GROUP = {
            R.drawable.dino_tyrannosaurus_1, R.drawable.dino_triceratops_1, R.drawable.dino_stegosaurus_1,
            R.drawable.dino_pterosaur_1, R.drawable.dino_brachiosaurus_1, R.drawable.dino_ankylosaurus_1
    };

    // ==================== 数字 ====================

    /**
     * 数字 0-9 的读音，按数字取
     */
    public static final int[] DIGIT_SOUNDS = {
            R.raw.sound_count_0, R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6, R.raw.sound_count_7,
            R.raw.sound_count_8, R.raw.sound_count_9
    };

    /**
     * 数数的读音 0-20，按计数取
     */
    public static final int[] NUMBER_SOUNDS = {
            R.raw.sound_count_0, R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6, R.raw.sound_count_7,
            R.raw.sound_count_8, R.raw.sound_count_9, R.raw.sound_count_10, R.raw.sound_count_11,
            R.raw.sound_count_12, R.raw.sound_count_13, R.raw.sound_count_14, R.raw.sound_count_15,
            R.raw.sound_count_16, R.raw.sound_count_17, R.raw.sound_count_18, R.raw.sound_count_19,
            R.raw.sound_count_20
    };

    /**
     * 数数的读音 0-20，共 21 个
     */
    public static final int[] SOUND_TOTAL = {
            R.raw.sound_count_0, R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6, R.raw.sound_count_7,
            R.raw.sound_count_8, R.raw.sound_count_9, R.raw.sound_count_10, R.raw.sound_count_11,
            R.raw.sound_count_12, R.raw.sound_count_13, R.raw.sound_count_14, R.raw.sound_count_15,
            R.raw.sound_count_16, R.raw.sound_count_17, R.raw.sound_count_18, R.raw.sound_count_19,
            R.raw.sound_count_20
    };

    /**
     * 认识数字：点击数字块 0-9 的声音
     */
    public static final int[] clickSounds = {
            R.raw.sound_count_0, R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6, R.raw.sound_count_7,
            R.raw.sound_count_8, R.raw.sound_count_9
    };

    /**
     * 写数字：数字 0-9 的图片
     */
    public static final int[] writeDigitImages = {
            R.drawable.digit_image_0, R.drawable.digit_image_1, R.drawable.digit_image_2,
            R.drawable.digit_image_3, R.drawable.digit_image_4, R.drawable.digit_image_5,
            R.drawable.digit_image_6, R.drawable.digit_image_7, R.drawable.digit_image_8,
            R.drawable.digit_image_9
    };

    /**
     * 写数字：数字 0-9 的读音
     */
    public static final int[] writeDigitSounds = {
            R.raw.sound_count_0, R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6, R.raw.sound_count_7,
            R.raw.sound_count_8, R.raw.sound_count_9
    };

    /**
     * 写数字：每个数字的帧动画
     */
    public static final int[] digitFrames0 = {R.drawable.digit_image_0, R.drawable.digit_frame_0};
    /**
     * Every digitFrames array is a pair: the still digit image at index 0 and a second frame at
     * index 1.
     */
    public static final int[] digitFrames1 = {R.drawable.digit_image_1, R.drawable.digit_frame_1};
    public static final int[] digitFrames2 = {R.drawable.digit_image_2, R.drawable.digit_frame_2};
    public static final int[] digitFrames3 = {R.drawable.digit_image_3, R.drawable.digit_frame_3};
    public static final int[] digitFrames4 = {R.drawable.digit_image_4, R.drawable.digit_frame_4};
    public static final int[] digitFrames5 = {R.drawable.digit_image_5, R.drawable.digit_frame_5};
    public static final int[] digitFrames6 = {R.drawable.digit_image_6, R.drawable.digit_frame_6};
    public static final int[] digitFrames7 = {R.drawable.digit_image_7, R.drawable.digit_frame_7};
    public static final int[] digitFrames8 = {R.drawable.digit_image_8, R.drawable.digit_frame_8};
    public static final int[] digitFrames9 = {R.drawable.digit_image_9, R.drawable.digit_frame_9};

    /**
     * 移动数字：数字 1-9 的图片、读音、目标位置的图片和放对后的音乐，按下标对应
     */
    public static final int[] moveDigitImages = {
            R.drawable.digit_image_1, R.drawable.digit_image_2, R.drawable.digit_image_3,
            R.drawable.digit_image_4, R.drawable.digit_image_5, R.drawable.digit_image_6,
            R.drawable.digit_image_7, R.drawable.digit_image_8, R.drawable.digit_image_9
    };

    /**
     * Readings for digits 1 to 9, so index = digit - 1; digit 4 is index 3, which is
     * sound_count_4.
     */
    public static final int[] moveDigitSounds = {
            R.raw.sound_count_1, R.raw.sound_count_2, R.raw.sound_count_3,
            R.raw.sound_count_4, R.raw.sound_count_5, R.raw.sound_count_6,
            R.raw.sound_count_7, R.raw.sound_count_8, R.raw.sound_count_9
    };

    /**
     * Target picture per digit, at the same index as moveDigitImages, where index 0 is digit 1.
     */
    public static final int[] moveTargetImages = {
            R.drawable.move_target_1, R.drawable.move_target_2, R.drawable.move_target_3,
            R.drawable.move_target_4, R.drawable.move_target_5, R.drawable.move_target_6,
            R.drawable.move_target_7, R.drawable.move_target_8, R.drawable.move_target_9
    };

    /**
     * Music per digit at the same index; none of the four move arrays has an entry for 0.
     */
    public static final int[] moveDigitMusic = {
            R.raw.music_digit_1, R.raw.music_digit_2, R.raw.music_digit_3,
            R.raw.music_digit_4, R.raw.music_digit_5, R.raw.music_digit_6,
            R.raw.music_digit_7, R.raw.music_digit_8, R.raw.music_digit_9
    };

    /**
     * 音乐数字：数字 1-9 和 0 的读音与音乐
     */
    public static final int[] soundSet1 = {R.raw.sound_count_1, R.raw.music_digit_1};
    public static final int[] soundSet2 = {R.raw.sound_count_2, R.raw.music_digit_2};
    public static final int[] soundSet3 = {R.raw.sound_count_3, R.raw.music_digit_3};
    public static final int[] soundSet4 = {R.raw.sound_count_4, R.raw.music_digit_4};
    public static final int[] soundSet5 = {R.raw.sound_count_5, R.raw.music_digit_5};
    public static final int[] soundSet6 = {R.raw.sound_count_6, R.raw.music_digit_6};
    public static final int[] soundSet7 = {R.raw.sound_count_7, R.raw.music_digit_7};
    public static final int[] soundSet8 = {R.raw.sound_count_8, R.raw.music_digit_8};
    public static final int[] soundSet9 = {R.raw.sound_count_9, R.raw.music_digit_9};
    /**
     * Digit 0 is stored last, as soundSet10, with sound_count_0 at index 0 and music_digit_0 at
     * index 1; MusicDigitActivity puts it first in its own table so that the tile index equals the
     * digit.
     */
    public static final int[] soundSet10 = {R.raw.sound_count_0, R.raw.music_digit_0};

    // ==================== 趣味数字（打地鼠） ====================

    public static final int[] IMAGES = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_cow_1,
            R.drawable.animal_sheep_1, R.drawable.animal_pig_1, R.drawable.animal_horse_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1
    };

    /**
     * Celebration frames, three in order.
     */
    public static final int[] CELEBRATE_FRAMES = {
            R.drawable.effect_celebrate_1, R.drawable.effect_celebrate_2, R.drawable.effect_celebrate_3
    };

    public static final int[] SMASH_FRAMES = {
            R.drawable.effect_smash_1, R.drawable.effect_smash_2
    };

    /**
     * 两组击中动画帧数相同
     */
    public static final int[] HIT_FRAMES = {
            R.drawable.effect_hit_a_1, R.drawable.effect_hit_a_2
    };

    /**
     * Second hit variant; it has to keep the same length as HIT_FRAMES, as the note above
     * requires.
     */
    public static final int[] HIT_FRAMES2 = {
            R.drawable.effect_hit_b_1, R.drawable.effect_hit_b_2
    };

    // ==================== 涂颜色：红、黄、绿、蓝、黑、白六支笔的声音 ====================

    public static final int[] soundResIds = {
            R.raw.sound_color_red, R.raw.sound_color_yellow, R.raw.sound_color_green,
            R.raw.sound_color_blue, R.raw.sound_color_black, R.raw.sound_color_white
    };

    // ==================== 画动物：随机给出要画的动物 ====================

    public static final int[] drawAnimalImages = {
            R.drawable.animal_cat_1, R.drawable.animal_dog_1, R.drawable.animal_cow_1,
            R.drawable.animal_sheep_1, R.drawable.animal_pig_1, R.drawable.animal_horse_1,
            R.drawable.animal_rabbit_1, R.drawable.animal_monkey_1, R.drawable.animal_whale_1,
            R.drawable.animal_owl_1
    };

    // ==================== 古诗：每首四句，用 "_" 连接 ====================

    public static final String[] POETRY_TITLES = {
            "咏鹅", "春晓", "静夜思", "登鹳雀楼", "悯农"
    };

    /**
     * Splitting an entry on "_" gives its four lines, with the punctuation staying at the end of
     * each; the first entry starts with 鹅，鹅，鹅，.
     */
    public static final String[] POETRY_LINES = {
            "鹅，鹅，鹅，_曲项向天歌。_白毛浮绿水，_红掌拨清波。",
            "春眠不觉晓，_处处闻啼鸟。_夜来风雨声，_花落知多少。",
            "床前明月光，_疑是地上霜。_举头望明月，_低头思故乡。",
            "白日依山尽，_黄河入海流。_欲穷千里目，_更上一层楼。",
            "锄禾日当午，_汗滴禾下土。_谁知盘中餐，_粒粒皆辛苦。"
    };

    /**
     * Picture per poem, index-matched with POETRY_TITLES and POETRY_LINES; all four poem arrays
     * hold five entries.
     */
    public static final int[] POETRY_IMAGES = {
            R.drawable.poem_image_1, R.drawable.poem_image_2, R.drawable.poem_image_3,
            R.drawable.poem_image_4, R.drawable.poem_image_5
    };

    /**
     * Recitation audio per poem at the same index.
     */
    public static final int[] POETRY_AUDIOS = {
            R.raw.poem_audio_1, R.raw.poem_audio_2, R.raw.poem_audio_3,
            R.raw.poem_audio_4, R.raw.poem_audio_5
    };

    // ==================== 其他玩法 ====================

    public static final Class<?>[] PATTERN_TARGETS = {
            SplashAdActivity.class, AnimalSingActivity.class, PoetryActivity.class
    };

    /**
     * Icon for each class in PATTERN_TARGETS at the same index; the four PATTERN arrays hold three
     * entries each.
     */
    public static final int[] PATTERN_ICONS = {
            R.mipmap.ic_pattern_digit, R.mipmap.ic_pattern_sing, R.mipmap.ic_pattern_poetry
    };

    public static final String[] PATTERN_NAMES = {
            "数字乐园", "动物唱歌", "古诗朗读"
    };

    /**
     * Event keys at the same index, one per target activity.
     */
    public static final String[] PATTERN_EVENTS = {
            "other_app_digit", "other_app_sing", "other_app_poetry"
    };

    // ==================== 作者的其他应用 ====================

    public static final int[] AUTHOR_ICONS = {
            R.mipmap.ic_author_app
    };

    /**
     * Names paired by index with AUTHOR_ICONS and AUTHOR_APP_IDS; the three arrays each hold one
     * entry.
     */
    public static final String[] AUTHOR_NAMES = {
            "宝宝学拼音"
    };

    /**
     * Package id for each name at the same index.
     */
    public static final String[] AUTHOR_APP_IDS = {
            "com.liu.baby.pinyin"
    };
}
