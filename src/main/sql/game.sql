-- The game database that FileDbHelper.copyDataBase copies from the assets
-- (Config.DATA_PATH + Config.getAPKDBName(), that is data/mw_<locale>.sqlite) into the app's
-- database file mw30.sqlite. The build turns this text into that file with sqlite3.
--
-- Tables: one per ormlite @DatabaseTable class, each CREATE statement exactly as ormlite 4.48
-- (TableUtils, SqliteAndroidDatabaseType) derives it from the class, in the order of
-- GenericDbHelper.getDbClasses(); then the two table classes that list leaves out. The one column
-- added to what ormlite makes is helper_id of asset_activity_notifications (see there).
-- Rows: what a new player's first town needs (resources, activities, asset categories, assets with
-- their states, properties, costs and rewards, XP levels, game parameters looked up by name, the
-- first quests, daily bonus, the boss raid, the alliance tournament, market version); every other
-- table starts empty.
--
-- Rows of VerifiableDaoEnabled classes are checked when read (AssetHelper.verify): md5_hash holds
-- md5(getMD5HashString() + '###kiwigame') in lower-case hex, and the comment after each such row
-- shows the hashed text, as the class's getMD5HashString builds it (null as "null").

-- FileDbHelper opens the copied file with version FileDbHelper.NEW_DATABASE_VERSION (30): the same
-- user_version means neither onCreate (which would create the tables again) nor onUpgrade runs.
PRAGMA user_version = 30;

BEGIN TRANSACTION;

-- Android's SQLiteOpenHelper keeps the collation locale here (it rewrites the row when the device
-- locale differs); AndroidGame.setLocaleCode makes the default locale "en" before the db is opened.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata (locale) VALUES ('en');

-- ---------------------------------------------------------------- schema (ormlite 4.48)

CREATE TABLE `resources` (
    `resource_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`resource_id`)
);

CREATE TABLE `activities` (
    `activity_id` VARCHAR,
    `action` VARCHAR,
    `helperAction` VARCHAR,
    `description` VARCHAR,
    `helperPosition` VARCHAR,
    PRIMARY KEY (`activity_id`)
);

CREATE TABLE `asset_categories` (
    `asset_category_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `display_order` INTEGER,
    `resource_id` VARCHAR,
    `sped_resource_id` VARCHAR,
    `upgradable` INTEGER,
    `market_category_parent` VARCHAR,
    PRIMARY KEY (`asset_category_id`)
);

CREATE TABLE `plans` (
    `plan_id` INTEGER,
    `name` VARCHAR,
    `description` VARCHAR,
    `currency` VARCHAR,
    `cost` DOUBLE PRECISION,
    `product_identification_number` VARCHAR,
    `itemType` VARCHAR,
    `start_sale_time` BIGINT,
    `expiry_sale_time` BIGINT,
    `expiry_sale_duration` BIGINT,
    `discount_cost` DOUBLE PRECISION,
    `version` INTEGER,
    `is_for_payer` SMALLINT,
    `min_level` INTEGER,
    `start_date` BIGINT,
    `end_date` BIGINT,
    `display_order` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`plan_id`)
);

CREATE TABLE `plan_items` (
    `plan_item_id` INTEGER,
    `plan_id` INTEGER,
    `item_id` VARCHAR,
    `item_type` VARCHAR,
    `quantity` INTEGER,
    `salePercentage` INTEGER,
    `version` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`plan_item_id`)
);

CREATE TABLE `assets` (
    `start_date` BIGINT,
    `end_date` BIGINT,
    `asset_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `asset_category_id` VARCHAR,
    `min_level` INTEGER,
    `max_instances` INTEGER,
    `num_tiles_x` INTEGER,
    `num_tiles_y` INTEGER,
    `can_flip` SMALLINT,
    `expiry_time` BIGINT,
    `is_premium` SMALLINT,
    `material` VARCHAR,
    `market_category_parent` VARCHAR,
    `display_order` INTEGER,
    `sale_discount` INTEGER,
    `imageZipMd5` VARCHAR,
    `marketImageMd5` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_id`)
);

CREATE TABLE `asset_costs` (
    `asset_cost_id` INTEGER,
    `asset_id` VARCHAR,
    `resource_id` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_cost_id`)
);

CREATE TABLE `asset_states` (
    `asset_state_id` INTEGER,
    `name` VARCHAR,
    `state` VARCHAR,
    `activity_id` VARCHAR,
    `activity_duration` INTEGER,
    `asset_id` VARCHAR,
    `next_id` INTEGER,
    `next_upgrade_id` INTEGER,
    PRIMARY KEY (`asset_state_id`)
);

CREATE TABLE `asset_state_costs` (
    `asset_state_id` INTEGER,
    `resource_id` VARCHAR,
    `quantity` INTEGER,
    `version` INTEGER,
    `level` INTEGER,
    `asset_state_cost_id` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_state_cost_id`)
);

CREATE TABLE `asset_state_rewards` (
    `asset_state_reward_id` INTEGER,
    `asset_state_id` INTEGER,
    `resource_id` VARCHAR,
    `quantity` INTEGER,
    `level` INTEGER,
    `version` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_state_reward_id`)
);

CREATE TABLE `collectables` (
    `collectable_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `exchange_count` INTEGER,
    `imageZipMd5` VARCHAR,
    `max_count` INTEGER,
    PRIMARY KEY (`collectable_id`)
);

CREATE TABLE `asset_state_collectables` (
    `asset_state_id` INTEGER,
    `collectable_id` VARCHAR,
    `quantity` INTEGER,
    `asset_state_collectable_id` INTEGER,
    PRIMARY KEY (`asset_state_collectable_id`)
);

CREATE TABLE `quests` (
    `quest_id` VARCHAR,
    `name` VARCHAR,
    `visible` SMALLINT,
    `priority` INTEGER,
    `description` TEXT,
    `enemy_description` TEXT,
    `finished_description` TEXT,
    `enemy_finished_description` TEXT,
    `quest_complete_text` VARCHAR,
    `subtitle` VARCHAR,
    `quest_icon` VARCHAR,
    `quest_announcer` VARCHAR,
    `enemy_quest_announcer` VARCHAR,
    `quest_outro_announcer` VARCHAR,
    `enemy_quest_outro_announcer` VARCHAR,
    `actual_start_time` VARCHAR,
    `user_start_time` VARCHAR,
    `user_end_time` VARCHAR,
    `delta_end_time` INTEGER,
    `special_description` VARCHAR,
    `special_gold_cost` VARCHAR,
    PRIMARY KEY (`quest_id`)
);

CREATE TABLE `quest_rewards` (
    `quest_reward_id` INTEGER,
    `quest_id` VARCHAR,
    `rewardid` VARCHAR,
    `quantity` INTEGER,
    `rewardType` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`quest_reward_id`)
);

CREATE TABLE `quest_dependencies` (
    `version` INTEGER,
    `id` INTEGER,
    `quest_id` VARCHAR,
    `dependson_quest_id` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `quest_tasks` (
    `quest_task_id` VARCHAR,
    `quest_id` VARCHAR,
    `activity_task_type` VARCHAR,
    `activity_task_index` INTEGER,
    `required_quantity` INTEGER,
    `front_description` VARCHAR,
    `back_description` VARCHAR,
    `icon_image` VARCHAR,
    `skip_cost` INTEGER,
    `display_order` INTEGER,
    `extra_info` VARCHAR,
    `link_to_market` SMALLINT,
    `version` INTEGER,
    PRIMARY KEY (`quest_task_id`)
);

CREATE TABLE `asset_activity_tasks` (
    `asset_activity_task_id` INTEGER,
    `asset_id` VARCHAR,
    `activity_id` VARCHAR,
    PRIMARY KEY (`asset_activity_task_id`)
);

CREATE TABLE `asset_state_tasks` (
    `asset_state_task_id` INTEGER,
    `asset_state_id` INTEGER,
    `count_all` INTEGER,
    PRIMARY KEY (`asset_state_task_id`)
);

CREATE TABLE `level_up_tasks` (
    `level_up_task_id` INTEGER,
    `resource_id` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`level_up_task_id`)
);

CREATE TABLE `game_event_tasks` (
    `game_event_task_id` INTEGER,
    `game_event` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`game_event_task_id`)
);

CREATE TABLE `resource_activity_tasks` (
    `resource_activity_task_id` INTEGER,
    `resource_id` VARCHAR,
    `type` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`resource_activity_task_id`)
);

CREATE TABLE `asset_state_reward_collectables` (
    `asset_state_reward_collectable_id` INTEGER,
    `asset_state_id` INTEGER,
    `collectable` VARCHAR,
    `quantity` INTEGER,
    `probability` FLOAT,
    PRIMARY KEY (`asset_state_reward_collectable_id`)
);

CREATE TABLE `level_rewards` (
    `level_reward_id` INTEGER,
    `level_id` INTEGER,
    `rewardid` VARCHAR,
    `rewardType` INTEGER,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`level_reward_id`)
);

CREATE TABLE `levels` (
    `level_id` INTEGER,
    `name` VARCHAR,
    `level` INTEGER,
    `max_house_count` INTEGER,
    `resource_id` VARCHAR,
    `min_quantity` INTEGER,
    `level_announcer` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`level_id`)
);

CREATE TABLE `sprite_animations` (
    `fps` INTEGER,
    `continuous` SMALLINT,
    `sprite_animation_id` INTEGER,
    `type` VARCHAR,
    `target` VARCHAR,
    `activity` VARCHAR,
    `name` VARCHAR,
    PRIMARY KEY (`sprite_animation_id`)
);

CREATE TABLE `asset_citizens` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `citizen_id` VARCHAR,
    `asset_id` VARCHAR
);

CREATE TABLE `citizens` (
    `citizen_id` VARCHAR,
    `name` VARCHAR,
    `imageZipMd5` VARCHAR,
    `num_tiles_x` INTEGER,
    `version` INTEGER,
    `num_tiles_y` INTEGER,
    PRIMARY KEY (`citizen_id`)
);

CREATE TABLE `game_params` (
    `game_param_id` VARCHAR,
    `unit` VARCHAR,
    `value` VARCHAR,
    `version` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`game_param_id`)
);

CREATE TABLE `widget_activity_tasks` (
    `widget_activity_task_id` INTEGER,
    `widget_index` VARCHAR,
    `widget_activity` VARCHAR,
    PRIMARY KEY (`widget_activity_task_id`)
);

CREATE TABLE `guided_tasks` (
    `guided_task_id` INTEGER,
    `description` TEXT,
    `activity_task_type` VARCHAR,
    `activity_task_index` INTEGER,
    `is_directed` SMALLINT,
    `is_forced` SMALLINT,
    `is_focused` SMALLINT,
    `narrator_name` VARCHAR,
    PRIMARY KEY (`guided_task_id`)
);

CREATE TABLE `category_activity_tasks` (
    `category_activity_task_id` INTEGER,
    `asset_category_id` VARCHAR,
    `activity_id` VARCHAR,
    PRIMARY KEY (`category_activity_task_id`)
);

CREATE TABLE `category_state_tasks` (
    `category_state_task_id` INTEGER,
    `asset_category_id` VARCHAR,
    `category_state_name` VARCHAR,
    `count_all` SMALLINT,
    PRIMARY KEY (`category_state_task_id`)
);

CREATE TABLE `pending_downloads` (
    `download_id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `finalFileName` VARCHAR,
    `subFolderName` VARCHAR,
    `urlTail` VARCHAR,
    `minLevel` INTEGER,
    `updateTime` BIGINT,
    `downloadAttempts` INTEGER
);

CREATE UNIQUE INDEX `pending_downloads_urlTail_idx` ON `pending_downloads` (`urlTail`);

CREATE TABLE `persistent_user_preferences` (
    `name` VARCHAR,
    `value` VARCHAR,
    `bvalue` SMALLINT,
    PRIMARY KEY (`name`)
);

CREATE TABLE `market_versions` (
    `market_version_id` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`market_version_id`)
);

CREATE TABLE `game_reminder_notifications` (
    `game_reminder_notification_id` VARCHAR,
    `notification_delay` INTEGER,
    `notification_string` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`game_reminder_notification_id`)
);

CREATE TABLE `collectable_activity_tasks` (
    `collectable_activity_task_id` INTEGER,
    `collectable_id` VARCHAR,
    `type` VARCHAR,
    PRIMARY KEY (`collectable_activity_task_id`)
);

CREATE TABLE `category_activity_notifications` (
    `category_activity_notification_id` INTEGER,
    `asset_category_id` VARCHAR,
    `activity_id` VARCHAR,
    `notification_string` VARCHAR,
    PRIMARY KEY (`category_activity_notification_id`)
);

-- Also mapped by notifications.HelperActivityNotification, whose extra foreign field helper
-- (columnName helper_id, a HelperActor named by a text id) is the last column here.
CREATE TABLE `asset_activity_notifications` (
    `asset_activity_notification_id` INTEGER,
    `asset_id` VARCHAR,
    `activity_id` VARCHAR,
    `notification_string` VARCHAR,
    `helper_id` VARCHAR,
    PRIMARY KEY (`asset_activity_notification_id`)
);

CREATE TABLE `asset_state_notifications` (
    `asset_state_notification_id` INTEGER,
    `asset_state_id` INTEGER,
    `notification_string` VARCHAR,
    PRIMARY KEY (`asset_state_notification_id`)
);

CREATE TABLE `category_state_notifications` (
    `category_state_notification_id` INTEGER,
    `asset_category_id` VARCHAR,
    `asset_state_name` VARCHAR,
    `notification_string` VARCHAR,
    PRIMARY KEY (`category_state_notification_id`)
);

CREATE TABLE `asset_inspect_tasks` (
    `asset_inspect_task_id` INTEGER,
    `asset_id` VARCHAR,
    `narration_title` VARCHAR,
    `narration_text` TEXT,
    `narrator_name` VARCHAR,
    `has_image` SMALLINT,
    PRIMARY KEY (`asset_inspect_task_id`)
);

CREATE TABLE `featured_assets` (
    `featured_asset_id` INTEGER,
    `asset_id` VARCHAR,
    `displayOrder` INTEGER,
    PRIMARY KEY (`featured_asset_id`)
);

CREATE TABLE `daily_bonus_items` (
    `day` INTEGER,
    `minLevel` INTEGER,
    `maxLevel` INTEGER,
    `daily_bonus_item_id` INTEGER,
    `rewardType` VARCHAR,
    `rewardid` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`daily_bonus_item_id`)
);

CREATE TABLE `daily_news_items` (
    `daily_news_item_id` VARCHAR,
    `expiry_time` BIGINT,
    `item_priority` INTEGER,
    `item_level` INTEGER,
    PRIMARY KEY (`daily_news_item_id`)
);

CREATE TABLE `quest_images` (
    `quest_image_id` INTEGER,
    `quest_image_category` VARCHAR,
    `image_zip_md5` VARCHAR,
    `version` INTEGER,
    PRIMARY KEY (`quest_image_id`)
);

CREATE TABLE `misc_downloads` (
    `misc_download_id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `finalFileName` VARCHAR,
    `subFolderName` VARCHAR,
    `urlTail` VARCHAR,
    `dummyVersion` INTEGER,
    `minLevel` INTEGER
);

CREATE UNIQUE INDEX `misc_downloads_urlTail_idx` ON `misc_downloads` (`urlTail`);

CREATE TABLE `more_games` (
    `more_game_id` INTEGER,
    `name` VARCHAR,
    `description` VARCHAR,
    `install_link` VARCHAR,
    PRIMARY KEY (`more_game_id`)
);

CREATE TABLE `auto_generation_probabilities` (
    `auto_generation_probability_id` INTEGER,
    `asset_id` VARCHAR,
    `probability` INTEGER,
    PRIMARY KEY (`auto_generation_probability_id`)
);

CREATE TABLE `social_gifts` (
    `social_gift_id` INTEGER,
    `name` VARCHAR,
    `type` VARCHAR,
    `quantity` INTEGER,
    PRIMARY KEY (`social_gift_id`)
);

CREATE TABLE `popup_definitions` (
    `popup_id` VARCHAR,
    `title` VARCHAR,
    `description` VARCHAR,
    `announcerImage` VARCHAR,
    PRIMARY KEY (`popup_id`)
);

CREATE TABLE `special_reminder_notifications` (
    `special_reminder_notification_id` VARCHAR,
    `description` VARCHAR,
    `delay` INTEGER,
    `start_time` VARCHAR,
    `end_time` VARCHAR,
    PRIMARY KEY (`special_reminder_notification_id`)
);

CREATE TABLE `asset_state_properties` (
    `value` VARCHAR,
    `name` VARCHAR,
    `level` INTEGER,
    `asset_state_id` INTEGER,
    `asset_state_property_id` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_state_property_id`)
);

CREATE TABLE `asset_properties` (
    `asset_property_id` INTEGER,
    `name` VARCHAR,
    `value` VARCHAR,
    `asset_id` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_property_id`)
);

CREATE TABLE `asset_state_requirements` (
    `id` INTEGER,
    `asset_state_id` INTEGER,
    `dependson_state_id` INTEGER,
    `level` INTEGER,
    `dependsonLevel` INTEGER,
    `description` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `max_asset_instances` (
    `level` INTEGER,
    `asset_id` VARCHAR,
    `id` INTEGER,
    `maxQuantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `user_asset_properties` (
    `user_asset_property_id` INTEGER PRIMARY KEY AUTOINCREMENT,
    `user_id` VARCHAR,
    `user_asset_id` BIGINT,
    `property_name` VARCHAR,
    `property_value` VARCHAR
);

CREATE TABLE `leagues` (
    `league_id` INTEGER,
    `name` VARCHAR,
    `max_medal_count` INTEGER,
    PRIMARY KEY (`league_id`)
);

CREATE TABLE `genericpopups` (
    `genericpopup_id` INTEGER,
    `widget_id` VARCHAR,
    `title` VARCHAR,
    `message` VARCHAR,
    `charactername` VARCHAR,
    PRIMARY KEY (`genericpopup_id`)
);

CREATE TABLE `missions` (
    `mission_id` INTEGER,
    `name` VARCHAR,
    `description` VARCHAR,
    `destruction` INTEGER,
    `assets` VARCHAR,
    `health` TEXT,
    `resource_fuel` INTEGER,
    `resource_steel` INTEGER,
    `resource_crystal` INTEGER,
    `first_time_bonus` FLOAT,
    `asset_reward` VARCHAR,
    `start_date` BIGINT,
    `end_date` BIGINT,
    `unlock_cost` VARCHAR,
    `missionuserid` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`mission_id`)
);

CREATE TABLE `social_notifications` (
    `social_notification_id` INTEGER,
    `type` VARCHAR,
    `sub_type` VARCHAR,
    `message` VARCHAR,
    `title` VARCHAR,
    PRIMARY KEY (`social_notification_id`)
);

CREATE TABLE `tournament_rewards` (
    `tournament_reward_id` INTEGER,
    `tournamentid` INTEGER,
    `alliance_position` INTEGER,
    `reward_type` VARCHAR,
    `rewardid` VARCHAR,
    `reward_count` INTEGER,
    `league_id` INTEGER,
    PRIMARY KEY (`tournament_reward_id`)
);

CREATE TABLE `asset_instance_costs` (
    `id` INTEGER,
    `asset_id` VARCHAR,
    `state` VARCHAR,
    `instance` INTEGER,
    `resource_id` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `game_updates` (
    `id` INTEGER,
    `item_start_time` BIGINT,
    `item_end_time` BIGINT,
    `type` VARCHAR,
    `text` VARCHAR,
    `widgetid` VARCHAR,
    `assetid` VARCHAR,
    `min_version` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `plan_purchase_transactions` (
    `order_id` VARCHAR,
    `product_id` VARCHAR,
    `developer_payload` VARCHAR,
    `is_processed` SMALLINT,
    `is_consumed` SMALLINT,
    `package_name` VARCHAR,
    `purchase_token` VARCHAR,
    `notification_id` VARCHAR,
    `purchase_time` BIGINT,
    `nonce` BIGINT,
    PRIMARY KEY (`order_id`)
);

CREATE TABLE `game_tips` (
    `game_tip_id` INTEGER,
    `type` VARCHAR,
    `description` VARCHAR,
    PRIMARY KEY (`game_tip_id`)
);

CREATE TABLE `asset_skins` (
    `skin_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `asset_id` VARCHAR,
    `cost` VARCHAR,
    `path` VARCHAR,
    `type` VARCHAR,
    `disabled` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`skin_id`)
);

CREATE TABLE `probability_rewards` (
    `probability_reward_id` INTEGER,
    `reward` VARCHAR,
    `group` VARCHAR,
    `type` VARCHAR,
    `probability` FLOAT,
    `quantity` INTEGER,
    `cost_quantity` INTEGER,
    `cost_resource` VARCHAR,
    `status` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`probability_reward_id`)
);

CREATE TABLE `text_values` (
    `text_value_id` VARCHAR,
    `type` VARCHAR,
    `value` VARCHAR,
    PRIMARY KEY (`text_value_id`)
);

CREATE TABLE `tournament_types` (
    `tournament_type_id` VARCHAR,
    `title` VARCHAR,
    `description` VARCHAR,
    `mode` VARCHAR,
    `update_enemy` VARCHAR,
    `user_parameters` VARCHAR,
    `enemy_parameters` VARCHAR,
    PRIMARY KEY (`tournament_type_id`)
);

CREATE TABLE `intl_translations` (
    `intl_translation_id` INTEGER,
    `identifier` VARCHAR,
    `locale_en` TEXT,
    `locale_fr` TEXT,
    `locale_de` TEXT,
    `locale_ko` TEXT,
    `locale_es` TEXT,
    `locale_ja` TEXT,
    `locale_ru` TEXT,
    `en_prefix` VARCHAR,
    PRIMARY KEY (`intl_translation_id`)
);

CREATE INDEX `intl_translations_en_prefix_idx` ON `intl_translations` (`en_prefix`);

CREATE INDEX `intl_translations_identifier_idx` ON `intl_translations` (`identifier`);

CREATE TABLE `achievements` (
    `achievement_id` INTEGER,
    `name` VARCHAR,
    `description` VARCHAR,
    `points` INTEGER,
    `totalQuantity` INTEGER,
    `type` VARCHAR,
    `productid` VARCHAR,
    `incrementalSteps` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`achievement_id`)
);

CREATE TABLE `asset_skin_properties` (
    `id` INTEGER,
    `propertyValue` VARCHAR,
    `propertyName` VARCHAR,
    `asset_skin_id` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`id`)
);

CREATE TABLE `projects` (
    `project_id` VARCHAR,
    `type` VARCHAR,
    `rules` TEXT,
    `resource` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `target` VARCHAR,
    `duration` INTEGER,
    `unlock_cost` INTEGER,
    `start_date` BIGINT,
    `end_date` BIGINT,
    `min_level` INTEGER,
    `quantity_groups` VARCHAR,
    `percentage_groups` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`project_id`)
);

CREATE TABLE `alliance_war_maps` (
    `alliance_war_map_id` VARCHAR,
    `name` VARCHAR,
    `startDate` BIGINT,
    `endDate` BIGINT,
    `description` VARCHAR,
    `declareDuration` BIGINT,
    `matchmakingDuration` BIGINT,
    `warDuration` BIGINT,
    `rewardDuration` BIGINT,
    `xCoordinate` INTEGER,
    `yCoordinate` INTEGER,
    `rules` TEXT,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`alliance_war_map_id`)
);

CREATE TABLE `alliance_war_rewards` (
    `alliance_war_reward_id` INTEGER,
    `start_rank` INTEGER,
    `end_rank` INTEGER,
    `rewardid` VARCHAR,
    `type` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`alliance_war_reward_id`)
);

CREATE TABLE `boss_levels` (
    `boss_level_id` INTEGER,
    `bossDetail_id` VARCHAR,
    `level` INTEGER,
    `shockwaveDpb` INTEGER,
    `attackDuration` INTEGER,
    `unitRegenerationDuration` INTEGER,
    `unitMap` VARCHAR,
    `unitCount` INTEGER,
    `powerupMap` VARCHAR,
    `powerupProbability` INTEGER,
    `reward` VARCHAR,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`boss_level_id`)
);

CREATE TABLE `boss_details` (
    `boss_detail_id` VARCHAR,
    `name` VARCHAR,
    `description` VARCHAR,
    `min_level` INTEGER,
    `start_time` BIGINT,
    `end_time` BIGINT,
    `mapid` VARCHAR,
    `rules` TEXT,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`boss_detail_id`)
);

CREATE TABLE `competition_rewards` (
    `competition_reward_id` INTEGER,
    `context` VARCHAR,
    `start_rank` INTEGER,
    `end_rank` INTEGER,
    `rewardid` VARCHAR,
    `type` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`competition_reward_id`)
);

CREATE TABLE `asset_resource_requirements` (
    `asset_resource_requirement_id` INTEGER,
    `asset_id` VARCHAR,
    `level` INTEGER,
    `resource` VARCHAR,
    `quantity` INTEGER,
    `md5_hash` VARCHAR,
    PRIMARY KEY (`asset_resource_requirement_id`)
);

-- Not in GenericDbHelper.getDbClasses(): db.GamePlayNotification and quests.GuidedTutorialTask.
CREATE TABLE `game_play_notifications` (
    `game_play_notification_id` INTEGER,
    `version` INTEGER,
    `activity_id` VARCHAR,
    `asset_category_id` VARCHAR,
    `notification_string` VARCHAR,
    PRIMARY KEY (`game_play_notification_id`)
);

CREATE TABLE `guided_tutorial_tasks` (
    `guided_tutorial_task_id` INTEGER,
    `sub_activity_type` VARCHAR,
    `sub_activity_task` INTEGER,
    `tutorial_string` VARCHAR,
    `is_arrow_visible` SMALLINT,
    PRIMARY KEY (`guided_tutorial_task_id`)
);

-- ---------------------------------------------------------------- rows

-- market_versions: the one row keyed by Config.VERSION_STRING; MarketVersion.getMarketVersion()
-- treats a missing row or version 0 as corruption (deletes the db and restarts).
INSERT INTO `market_versions` (`market_version_id`, `version`) VALUES
    ('market_version', 1);

-- resources: ids are the DbResource.Resource constants lower-cased.
INSERT INTO `resources` (`resource_id`, `name`, `description`, `version`) VALUES
    ('steel', 'Steel', 'Steel', 1),
    ('fuel', 'Fuel', 'Fuel', 1),
    ('gold', 'Gold', 'Gold', 1),
    ('supply', 'Supply', 'Supplies', 1),
    ('crystal', 'Crystal', 'Crystal', 1),
    ('xp', 'XP', 'Experience', 1),
    ('medal', 'Medal', 'Medals', 1);

-- activities: Config.ActivityName lower-cased, plus upgrade and train (UnitGenerator).
INSERT INTO `activities` (`activity_id`, `action`, `helperAction`, `description`, `helperPosition`) VALUES
    ('build', 'build', 'build', 'Building', 'FRONT'),
    ('upgrade', 'upgrade', 'build', 'Upgrading', 'FRONT'),
    ('collect', 'collect', NULL, 'Collecting', NULL),
    ('train', 'train', NULL, 'Training', NULL),
    ('move', 'move', NULL, 'Moving', NULL),
    ('sell', 'sell', NULL, 'Selling', NULL),
    ('auto', 'auto', NULL, 'Automatic', NULL);

-- asset_categories: Config.AssetCategoryName lower-cased, plus buildings (command center).
-- display_order -1 keeps a category out of the market (those with nothing to buy); a category with a
-- market_category_parent shows its assets on the parent's page. The market shows its tiles 3 in a row
-- at 256x184 in two rows (Shop.initialize): six tiles at most, or they overlap.
INSERT INTO `asset_categories` (`asset_category_id`, `name`, `description`, `display_order`, `resource_id`, `sped_resource_id`, `upgradable`, `market_category_parent`) VALUES
    ('buildings', 'Buildings', 'Command center', -1, 'steel', 'gold', 1, NULL),
    ('resourcegenerator', 'Resources', 'Steel plants and refineries', 1, 'steel', 'gold', 1, NULL),
    ('storage', 'Storage', 'Warehouses and depots', 2, 'steel', 'gold', 1, NULL),
    ('unitgenerator', 'Training', 'Barracks, units and research', 3, 'steel', 'gold', 1, NULL),
    ('defense', 'Defense', 'Towers and guns', -1, 'steel', 'gold', 1, NULL),
    ('wall', 'Walls', 'Walls', -1, 'steel', 'gold', 1, NULL),
    ('combat', 'Units', 'Combat units', 6, 'fuel', 'gold', 0, 'unitgenerator'),
    ('helper', 'Cranes', 'Builders', 7, 'gold', 'gold', 0, NULL),
    ('researchcenter', 'Research', 'Research center', 8, 'steel', 'gold', 1, 'unitgenerator'),
    ('powerupgenerator', 'Powerups', 'Powerup factory', -1, 'steel', 'gold', 1, NULL),
    ('houses', 'Houses', 'Houses', -1, 'steel', 'gold', 0, NULL),
    ('resources', 'Premium', 'Resource packs', 11, 'gold', 'gold', 0, NULL),
    ('featureds', 'Featured', 'Protection shields', 12, 'gold', 'gold', 0, NULL),
    ('skins', 'Skins', 'Skins', -1, 'gold', 'gold', 0, NULL),
    ('debris', 'Debris', 'Debris', -1, 'steel', 'gold', 0, NULL),
    ('bgs', 'Borders', 'Thickets round the base', -1, 'steel', 'gold', 0, NULL),
    ('autodebris', 'Debris', 'Debris that appears over time', -1, 'steel', 'gold', 0, NULL),
    ('boundhelpers', 'Helpers', 'Bound helpers', -1, 'steel', 'gold', 0, NULL),
    ('portals', 'Portals', 'Portals', -1, 'steel', 'gold', 0, NULL);

-- assets of the first town and of its first market items, and the raid boss (Asset.isBoss).
-- material, market_category_parent, imageZipMd5 and marketImageMd5 stay NULL; NULL start_date and
-- end_date mean not a limited edition.
-- md5_hash = md5(id + minLevel + numTilesX + numTilesY + saleDiscount + startDate + endDate + '###kiwigame')
INSERT INTO `assets` (`asset_id`, `name`, `description`, `asset_category_id`, `min_level`, `max_instances`, `num_tiles_x`, `num_tiles_y`, `can_flip`, `expiry_time`, `is_premium`, `display_order`, `sale_discount`, `start_date`, `end_date`, `md5_hash`) VALUES
    ('commandcenter', 'Command Center', 'The heart of your base.', 'buildings', 1, 1, 4, 4, 1, -1, 0, 0, 0, NULL, NULL, '52ced518711685cc85c3b91b4e942b46'),  -- commandcenter1440nullnull
    ('steelplant', 'Steel Plant', 'Produces steel.', 'resourcegenerator', 1, 3, 3, 3, 1, -1, 0, 1, 0, NULL, NULL, '2a1bc2f4637cf7111df38064d602f487'),  -- steelplant1330nullnull
    ('refinery', 'Refinery', 'Produces fuel.', 'resourcegenerator', 1, 3, 3, 3, 1, -1, 0, 2, 0, NULL, NULL, '34577128496a1ab7bed41d1fde99320e'),  -- refinery1330nullnull
    ('steelwarehouse', 'Steel Warehouse', 'Stores steel.', 'storage', 1, 2, 3, 3, 1, -1, 0, 1, 0, NULL, NULL, 'dd6d3406e0b48a5e744ed5a8643760de'),  -- steelwarehouse1330nullnull
    ('fuelwarehouse', 'Fuel Depot', 'Stores fuel.', 'storage', 1, 2, 3, 3, 1, -1, 0, 2, 0, NULL, NULL, 'd8394e0d28990bd9ca4ab9ac6b19c2a9'),  -- fuelwarehouse1330nullnull
    ('supplies', 'Supply Depot', 'Raises the supply limit for units.', 'storage', 2, 2, 2, 2, 1, -1, 0, 3, 0, NULL, NULL, '89c14b6e4a982b4b767dffc0387a23d4'),  -- supplies2220nullnull
    ('barracks', 'Barracks', 'Trains infantry.', 'unitgenerator', 1, 1, 3, 3, 1, -1, 0, 1, 0, NULL, NULL, '45a1d1cd6b3ffa8c50e527117b93c7bd'),  -- barracks1330nullnull
    ('crane', 'Crane', 'Builds and upgrades buildings.', 'helper', 1, 2, 1, 1, 1, -1, 0, 1, 0, NULL, NULL, '4538b2ce7bef97cd410ddbb08eb5ac86'),  -- crane1110nullnull
    ('infantry', 'Infantry', 'Basic foot soldiers.', 'combat', 1, 0, 1, 1, 1, -1, 0, 1, 0, NULL, NULL, '0945653568ae1cd17bf3b656e09f991c'),  -- infantry1110nullnull
    ('researchcenter', 'Research Center', 'Researches stronger units.', 'researchcenter', 1, 1, 3, 3, 1, -1, 0, 1, 0, NULL, NULL, 'ff8bfd2bb2d548e8949871c5d925fc64'),  -- researchcenter1330nullnull
    ('thicket', 'Thicket', 'Clear it to expand your base.', 'bgs', 1, 0, 1, 1, 0, -1, 0, 0, 0, NULL, NULL, '0f732cae2e7ab072b7a99c2a11eda419'),  -- thicket1110nullnull
    ('rocks', 'Rocks', 'Clear them to make room.', 'debris', 1, 0, 2, 2, 0, -1, 0, 0, 0, NULL, NULL, '807c11cd8104dd60abbfce2f552a4916'),  -- rocks1220nullnull
    ('scrap', 'Scrap', 'Piles up over time; tap it to salvage steel.', 'autodebris', 1, 0, 1, 1, 0, -1, 0, 0, 0, NULL, NULL, 'ba99ff32f84e34678b454160bd10b4b5'),  -- scrap1110nullnull
    ('ranulf', 'Ranulf', 'The raid boss: a walking fortress.', 'defense', 1, 1, 3, 3, 0, -1, 0, -1, 0, NULL, NULL, 'cbe8af83bd502cb9322bf0f1843edef6');  -- ranulf1330nullnull

-- The alliance headquarters (UserAlliance.ASSET_ID, built as an AllianceHQ actor): one per town, from the
-- storage page of the market; its capacity is the supply of units the alliance may send.
INSERT INTO `assets` (`asset_id`, `name`, `description`, `asset_category_id`, `min_level`, `max_instances`, `num_tiles_x`, `num_tiles_y`, `can_flip`, `expiry_time`, `is_premium`, `display_order`, `sale_discount`, `start_date`, `end_date`, `md5_hash`) VALUES
    ('alliancehq', 'Alliance HQ', 'Join or found an alliance; holds the units its members send.', 'storage', 1, 1, 4, 4, 1, -1, 0, 4, 0, NULL, NULL, 'b23c995004488f10e1103ab5253518ac');  -- alliancehq1440nullnull

-- asset_properties: productionresource (StorageActor/ResourceGeneratingActor), trainingcenter,
-- supply and researchcenter (units the research center researches).
-- md5_hash = md5(id + value + name + asset.id + '###kiwigame')
INSERT INTO `asset_properties` (`asset_property_id`, `name`, `value`, `asset_id`, `md5_hash`) VALUES
    (1, 'productionresource', 'steel', 'steelplant', '4641fddad58ec9d879f0832d6fe44131'),  -- 1steelproductionresourcesteelplant
    (2, 'productionresource', 'fuel', 'refinery', '2271f91a3303a4ab06af70c043a7ec5a'),  -- 2fuelproductionresourcerefinery
    (3, 'productionresource', 'steel', 'steelwarehouse', '570f0c7ef0d009e013ca5676c2f3626f'),  -- 3steelproductionresourcesteelwarehouse
    (4, 'productionresource', 'fuel', 'fuelwarehouse', '941f9a7b5d644d528691cd3971a5a72a'),  -- 4fuelproductionresourcefuelwarehouse
    (5, 'productionresource', 'supply', 'supplies', '534fc3ae89e6bfaf855acaa7cb450c06'),  -- 5supplyproductionresourcesupplies
    (6, 'trainingcenter', 'barracks', 'infantry', '4751120dc9b774164fbc777512214b62'),  -- 6barrackstrainingcenterinfantry
    (7, 'supply', '1', 'infantry', 'f06879c26bf4d0228bcefea50f0fbea2'),  -- 71supplyinfantry
    (8, 'researchcenter', 'researchcenter', 'infantry', '04d4edbfd3e714d975d00d8832182736');  -- 8researchcenterresearchcenterinfantry

-- asset_states: buildings go build -> last (next_id), upgrade from last through upgrade
-- (next_upgrade_id) back to last (the raid boss too: an enemy town hides a building in its first state,
-- UserAssetInitializer.filterAssets); the crane has only its last state, the unit trains into its last state,
-- debris and borders have one state, named last as each placed actor needs (AssetState.isLastState), whose activity ends
-- in none (cleared, expanded).
-- AssetHelper.getFirstState takes the lowest state id of the asset that no next_id points to.
INSERT INTO `asset_states` (`asset_state_id`, `name`, `state`, `activity_id`, `activity_duration`, `asset_id`, `next_id`, `next_upgrade_id`) VALUES
    (11, 'build', 'build', 'build', 60, 'commandcenter', 12, NULL),
    (12, 'last', 'last', NULL, 0, 'commandcenter', NULL, 13),
    (13, 'upgrade', 'upgrade', 'upgrade', 240, 'commandcenter', 12, NULL),
    (21, 'build', 'build', 'build', 30, 'steelplant', 22, NULL),
    (22, 'last', 'last', NULL, 0, 'steelplant', NULL, 23),
    (23, 'upgrade', 'upgrade', 'upgrade', 120, 'steelplant', 22, NULL),
    (31, 'build', 'build', 'build', 30, 'refinery', 32, NULL),
    (32, 'last', 'last', NULL, 0, 'refinery', NULL, 33),
    (33, 'upgrade', 'upgrade', 'upgrade', 120, 'refinery', 32, NULL),
    (41, 'build', 'build', 'build', 30, 'steelwarehouse', 42, NULL),
    (42, 'last', 'last', NULL, 0, 'steelwarehouse', NULL, 43),
    (43, 'upgrade', 'upgrade', 'upgrade', 120, 'steelwarehouse', 42, NULL),
    (51, 'build', 'build', 'build', 30, 'fuelwarehouse', 52, NULL),
    (52, 'last', 'last', NULL, 0, 'fuelwarehouse', NULL, 53),
    (53, 'upgrade', 'upgrade', 'upgrade', 120, 'fuelwarehouse', 52, NULL),
    (61, 'build', 'build', 'build', 30, 'supplies', 62, NULL),
    (62, 'last', 'last', NULL, 0, 'supplies', NULL, 63),
    (63, 'upgrade', 'upgrade', 'upgrade', 120, 'supplies', 62, NULL),
    (71, 'build', 'build', 'build', 60, 'barracks', 72, NULL),
    (72, 'last', 'last', NULL, 0, 'barracks', NULL, 73),
    (73, 'upgrade', 'upgrade', 'upgrade', 240, 'barracks', 72, NULL),
    (81, 'last', 'last', NULL, 0, 'crane', NULL, NULL),
    (90, 'train', 'train', 'train', 30, 'infantry', 91, NULL),
    (91, 'last', 'last', NULL, 0, 'infantry', NULL, 92),
    (92, 'upgrade', 'upgrade', 'upgrade', 120, 'infantry', 91, NULL),
    (101, 'last', 'expand', 'build', 30, 'thicket', NULL, NULL),
    (111, 'last', 'clear', 'build', 10, 'rocks', NULL, NULL),
    (121, 'last', 'last', NULL, 0, 'scrap', NULL, NULL),
    (131, 'build', 'build', 'build', 60, 'researchcenter', 132, NULL),
    (132, 'last', 'last', NULL, 0, 'researchcenter', NULL, 133),
    (133, 'upgrade', 'upgrade', 'upgrade', 240, 'researchcenter', 132, NULL),
    (150, 'build', 'build', 'build', 60, 'ranulf', 151, NULL),
    (151, 'last', 'last', NULL, 0, 'ranulf', NULL, NULL);

INSERT INTO `asset_states` (`asset_state_id`, `name`, `state`, `activity_id`, `activity_duration`, `asset_id`, `next_id`, `next_upgrade_id`) VALUES
    (1401, 'build', 'build', 'build', 60, 'alliancehq', 1402, NULL),
    (1402, 'last', 'last', NULL, 0, 'alliancehq', NULL, 1403),
    (1403, 'upgrade', 'upgrade', 'upgrade', 240, 'alliancehq', 1402, NULL);

-- asset_state_properties of the last states, per level (the highest level is the max level).
-- md5_hash = md5(id + value + name + assetState.id + level + '###kiwigame')
INSERT INTO `asset_state_properties` (`asset_state_property_id`, `asset_state_id`, `level`, `name`, `value`, `md5_hash`) VALUES
    (1, 12, 1, 'health', '1000', 'd0c92190faa5829dd4333da612513425'),  -- 11000health121
    (2, 12, 2, 'health', '1500', '19723480b5bf58cd179446226a0af63e'),  -- 21500health122
    (3, 12, 3, 'health', '2000', '6927d1e2586e997eb2c91c7664c88dae'),  -- 32000health123
    (4, 22, 1, 'health', '400', '3f3c12b33e57cb1594fb876c0a436c2d'),  -- 4400health221
    (5, 22, 2, 'health', '500', '1f5c5f757ccc26ac57cfbe30a2b906a1'),  -- 5500health222
    (6, 22, 3, 'health', '600', 'a4be4e7a1fdcbfb52a593a332135698d'),  -- 6600health223
    (7, 22, 1, 'productionrate', '200', '8a3d1e46e814be5fde5944a870c6b5af'),  -- 7200productionrate221
    (8, 22, 2, 'productionrate', '300', 'f1c1f96a91e506576635771bb25ff9ca'),  -- 8300productionrate222
    (9, 22, 3, 'productionrate', '400', '3ca76e33f4619aaf3fd1ff4f9532ab62'),  -- 9400productionrate223
    (10, 22, 1, 'capacity', '500', '86594378ffc3ad06f9d2b0789b66f2e2'),  -- 10500capacity221
    (11, 22, 2, 'capacity', '1000', '01647f7f9ab9819550d38d3de356f36e'),  -- 111000capacity222
    (12, 22, 3, 'capacity', '1500', 'a48903a682d53154bf8c6b1103105dcd'),  -- 121500capacity223
    (13, 32, 1, 'health', '400', 'f8b360a5ff9070f077621637a8ea9b49'),  -- 13400health321
    (14, 32, 2, 'health', '500', 'a9eb8723c5ac86308db0a1ff29e84b52'),  -- 14500health322
    (15, 32, 3, 'health', '600', '3fa6020c158f1bd5c77a3c66761ec455'),  -- 15600health323
    (16, 32, 1, 'productionrate', '200', 'aa57238f2549784797e4a3dd06c78f1f'),  -- 16200productionrate321
    (17, 32, 2, 'productionrate', '300', 'b0de3a9ff567e05d20eae55e83fdaed2'),  -- 17300productionrate322
    (18, 32, 3, 'productionrate', '400', '13c1ed125a50f321e47a314ff8752093'),  -- 18400productionrate323
    (19, 32, 1, 'capacity', '500', '5e4ae8662712f8c84eff37f4a0b53d42'),  -- 19500capacity321
    (20, 32, 2, 'capacity', '1000', '3332e87fc062bfd38c7d159891f0dd6d'),  -- 201000capacity322
    (21, 32, 3, 'capacity', '1500', '898c51176ac6900b95dc4a25b7c6bab3'),  -- 211500capacity323
    (22, 42, 1, 'health', '400', '02a979f9dad8fd9f9af0fd192b476ce0'),  -- 22400health421
    (23, 42, 2, 'health', '500', 'abbc1435dcdce0b9fdcccc0d2551e944'),  -- 23500health422
    (24, 42, 3, 'health', '600', '6b584308a1063dcd0117614ce23881f1'),  -- 24600health423
    (25, 42, 1, 'capacity', '1500', '9a19c748190727cf7526ebdd76124413'),  -- 251500capacity421
    (26, 42, 2, 'capacity', '3000', 'f23fb4ae29420de28cdbfdbad552d5f6'),  -- 263000capacity422
    (27, 42, 3, 'capacity', '5000', '8bf1b6ee23420ea71d7c9710ff230ded'),  -- 275000capacity423
    (28, 52, 1, 'health', '400', 'b097b6c1c80a2b395626dc990603057f'),  -- 28400health521
    (29, 52, 2, 'health', '500', 'bfa8018bc65d78521d3159a3b631b7d6'),  -- 29500health522
    (30, 52, 3, 'health', '600', '93044149ca73e0bc0bb8bbc22106aee6'),  -- 30600health523
    (31, 52, 1, 'capacity', '1500', '4f07f73dbb21dd96d371388e7832665c'),  -- 311500capacity521
    (32, 52, 2, 'capacity', '3000', 'fc53393d72890ccdf082ed75faa1e4a5'),  -- 323000capacity522
    (33, 52, 3, 'capacity', '5000', '0200ee9160225794e22a0bc3bb49a5c7'),  -- 335000capacity523
    (34, 62, 1, 'health', '300', '097ef3091cf1e02afae1bf115dc9cf55'),  -- 34300health621
    (35, 62, 2, 'health', '400', '5921c629c9d26c11a489e67df81dbbd5'),  -- 35400health622
    (36, 62, 3, 'health', '500', 'd8eaf4aeebe4d80ba1c00b849fa2f202'),  -- 36500health623
    (37, 62, 1, 'capacity', '10', '58ec8eeca236e6527e29edee3783fec6'),  -- 3710capacity621
    (38, 62, 2, 'capacity', '20', '8fc6cf0262aee74d6e7ec72e0060695b'),  -- 3820capacity622
    (39, 62, 3, 'capacity', '30', 'a63a83f91f3440808a9132b94f324288'),  -- 3930capacity623
    (40, 72, 1, 'health', '500', '65315b13768628cfcf6feafa7a184aac'),  -- 40500health721
    (41, 72, 2, 'health', '600', 'caa6d4028cee4ed6b942ef58dd67bdfe'),  -- 41600health722
    (42, 72, 3, 'health', '700', '187577acc4b9f8f13a9fe2dfe8cbef85'),  -- 42700health723
    (43, 81, 1, 'health', '100', '1ee3839b6b6be057df6c882b74da8801'),  -- 43100health811
    (44, 91, 1, 'health', '50', '7e34d6376367995256ecbd83aa85d797'),  -- 4450health911
    (45, 91, 1, 'dpb', '8', 'af175f465d97451496926840c700148e'),  -- 458dpb911
    (46, 91, 1, 'range', '2', '846fdd24a085cc3539674ae23951688a'),  -- 462range911
    (47, 91, 1, 'walkspeed', '40', '80e10ae55e18818dba921298a37b6b02'),  -- 4740walkspeed911
    (48, 91, 1, 'fireinterval', '1', '7c4ba9eacec8975c28fd25600e4b4593'),  -- 481fireinterval911
    (49, 91, 1, 'activitytime', '30', '7a829b30540c97e8f912074c0a5360b9'),  -- 4930activitytime911
    (50, 90, 1, 'activitytime', '30', 'd182ceef68b1b5d8febcbabec44e2deb'),  -- 5030activitytime901
    (51, 90, 2, 'activitytime', '30', '30e747669235b5e79ea65893df4f6d39'),  -- 5130activitytime902
    (52, 91, 2, 'health', '70', 'e8f0c272b646d6d0c102470fd62e4141'),  -- 5270health912
    (53, 91, 2, 'dpb', '12', '04a86b18512304ff3166a5e32a868fd0'),  -- 5312dpb912
    (54, 91, 2, 'range', '2', '46dbc0d74854bbfd09ae3f297f3e5eac'),  -- 542range912
    (55, 91, 2, 'walkspeed', '40', 'bbf99370a6d43c194ea40f1ae63e179c'),  -- 5540walkspeed912
    (56, 91, 2, 'fireinterval', '1', 'b528934a5ee8b84cb519535f76c0f27b'),  -- 561fireinterval912
    (57, 91, 2, 'activitytime', '30', 'cb3fb77bb49d065e32624d747ab5c059'),  -- 5730activitytime912
    (58, 132, 1, 'health', '500', '2355add1d2c75d8d19401069d026bbbc'),  -- 58500health1321
    (59, 132, 2, 'health', '600', '0def15dbcf34a7318e4d78f771b84070'),  -- 59600health1322
    (60, 151, 1, 'health', '5000', 'dddcc7f2c1eb3ab207cb5c21e93e6521'),  -- 605000health1511
    (61, 151, 2, 'health', '7500', 'ba5260ce6b01db8d40db3082d821dafb'),  -- 617500health1512
    (62, 151, 3, 'health', '10000', '3aa31f64059a818fd859253f794caab9');  -- 6210000health1513

-- The alliance HQ's per level.
INSERT INTO `asset_state_properties` (`asset_state_property_id`, `asset_state_id`, `level`, `name`, `value`, `md5_hash`) VALUES
    (1401, 1402, 1, 'health', '800', 'a77952ddcc9af9b802b91b7fa7963b89'),  -- 1401800health14021
    (1402, 1402, 1, 'capacity', '10', '5624c701426d99565e116724f9f38019'),  -- 140210capacity14021
    (1403, 1402, 2, 'health', '1000', '9cf6eb509f0e6877e5c076130a2aa373'),  -- 14031000health14022
    (1404, 1402, 2, 'capacity', '20', '977ba1682e60234f06b1731b6091a8b0'),  -- 140420capacity14022
    (1405, 1402, 3, 'health', '1200', '9a07434fb9f43951530025fc8f0766c0'),  -- 14051200health14023
    (1406, 1402, 3, 'capacity', '30', 'ded2701d2c1c278026f8e12bba46a173');  -- 140630capacity14023

-- asset_state_costs: purchase (build state, level 1) and upgrade (upgrade state, keyed by the
-- current level).
-- md5_hash = md5("" + id + assetState.id + resource.id + quantity + level + '###kiwigame')
INSERT INTO `asset_state_costs` (`asset_state_cost_id`, `asset_state_id`, `level`, `resource_id`, `quantity`, `version`, `md5_hash`) VALUES
    (1, 13, 1, 'steel', 1000, 1, '651d516b1cfa65003e5a79371d12b143'),  -- 113steel10001
    (2, 13, 1, 'fuel', 1000, 1, 'bfaf43f035f2b3bd1bd72da3a5ca36c4'),  -- 213fuel10001
    (3, 13, 2, 'steel', 4000, 1, '0417aab014087f53d42186ba84c0c34c'),  -- 313steel40002
    (4, 13, 2, 'fuel', 4000, 1, '3f772a32d69abc1362ca64965740aca1'),  -- 413fuel40002
    (5, 21, 1, 'fuel', 150, 1, '237a4f40115fe019d21bbcfeda4c3230'),  -- 521fuel1501
    (6, 23, 1, 'fuel', 600, 1, '7cad3d36467ee38aed1c55a2f419e2b0'),  -- 623fuel6001
    (7, 23, 2, 'fuel', 1500, 1, '3605b0ae3f06f5b7e39a01963957adf5'),  -- 723fuel15002
    (8, 31, 1, 'steel', 150, 1, 'a6d806c906681508efab865e17b850de'),  -- 831steel1501
    (9, 33, 1, 'steel', 600, 1, '0d58c590242b39f36093a90d7db06f5c'),  -- 933steel6001
    (10, 33, 2, 'steel', 1500, 1, '3a1d3be39fa0a27f436ec7e67081eeed'),  -- 1033steel15002
    (11, 41, 1, 'steel', 300, 1, '22d77483689f515f48d5e071c1c45a67'),  -- 1141steel3001
    (12, 43, 1, 'steel', 1200, 1, '133212b6ae86f47f0ac0da798ef1aebf'),  -- 1243steel12001
    (13, 43, 2, 'steel', 3000, 1, 'b09a3e4db6138c842bc009706234a7a7'),  -- 1343steel30002
    (14, 51, 1, 'fuel', 300, 1, '525ddc20cf08617b3c23aed9bd2973c9'),  -- 1451fuel3001
    (15, 53, 1, 'fuel', 1200, 1, '9904c7a7444f68d66c1654a6781e55ea'),  -- 1553fuel12001
    (16, 53, 2, 'fuel', 3000, 1, 'd1a2bd41cb394480a7d675c48db9d7b7'),  -- 1653fuel30002
    (17, 61, 1, 'steel', 200, 1, '56a3083bc0db7ea1fae0060e539b752d'),  -- 1761steel2001
    (18, 63, 1, 'steel', 800, 1, '26807d811c32ce5f5d4fd204cc6f60e8'),  -- 1863steel8001
    (19, 63, 2, 'steel', 2000, 1, '2aa3aa83b6ac2014a8dcfb0af0dd06ca'),  -- 1963steel20002
    (20, 71, 1, 'steel', 500, 1, 'c76252978bdd8565d0105c3c18894ae2'),  -- 2071steel5001
    (21, 73, 1, 'steel', 2000, 1, '38f1b0d2138aee85f3efc8c8314dc6a7'),  -- 2173steel20001
    (22, 73, 2, 'steel', 5000, 1, '8e07fb18b3c49632192da80c739a48b2'),  -- 2273steel50002
    (23, 92, 1, 'fuel', 200, 1, 'ae411bd8e9a4ab10d6138000ceecf334'),  -- 2392fuel2001
    (24, 131, 1, 'steel', 300, 1, 'ee1a99e3f2cace2ad81cd2adc8e63fab'),  -- 24131steel3001
    (25, 133, 1, 'steel', 1500, 1, '0d8d9dabe0cdf7b9e2ed7873f049dbd8'),  -- 25133steel15001
    (26, 101, 1, 'steel', 100, 1, '09bb5f3cd05b2a790f04189b76759b30'),  -- 26101steel1001
    (27, 111, 1, 'steel', 50, 1, 'fb57d8d3071c76a88a1b016517c72a3e');  -- 27111steel501

INSERT INTO `asset_state_costs` (`asset_state_cost_id`, `asset_state_id`, `level`, `resource_id`, `quantity`, `version`, `md5_hash`) VALUES
    (1401, 1401, 1, 'steel', 500, 1, 'c6a1b717d01c4672f19004bbbf11dc84'),  -- 14011401steel5001
    (1402, 1403, 1, 'steel', 1000, 1, '85624bfb42da71067489ec3f9dacec72'),  -- 14021403steel10001
    (1403, 1403, 2, 'steel', 3000, 1, '63ca125267c04c76c31639ce11cd82aa');  -- 14031403steel30002

-- asset_costs: used when the first state has no state costs (the crane and the unit).
-- md5_hash = md5(id + asset.id + resource.id + quantity + '###kiwigame')
INSERT INTO `asset_costs` (`asset_cost_id`, `asset_id`, `resource_id`, `quantity`, `md5_hash`) VALUES
    (1, 'crane', 'gold', 250, 'b80a78d591f5179fb38b166789dacece'),  -- 1cranegold250
    (2, 'infantry', 'fuel', 25, 'e6c9e905d05b71e237d0db163f9c43bb');  -- 2infantryfuel25

-- asset_state_rewards: XP for finishing a build or an upgrade.
-- md5_hash = md5("" + id + assetState.id + resource.id + quantity + level + '###kiwigame')
INSERT INTO `asset_state_rewards` (`asset_state_reward_id`, `asset_state_id`, `level`, `resource_id`, `quantity`, `version`, `md5_hash`) VALUES
    (1, 13, 1, 'xp', 25, 1, '73bb233aefd45078026174404cd1c490'),  -- 113xp251
    (2, 13, 2, 'xp', 50, 1, 'dd2d3a8af5b76bddc98090a7183b07f4'),  -- 213xp502
    (3, 21, 1, 'xp', 10, 1, '00fd69d8d60995bc1a4c9a9b7d917599'),  -- 321xp101
    (4, 23, 1, 'xp', 25, 1, 'b86e6e5df56018b93a77bc2a86c1977b'),  -- 423xp251
    (5, 23, 2, 'xp', 50, 1, 'f6d9e9a4224c70a412b279d7095b13bc'),  -- 523xp502
    (6, 31, 1, 'xp', 10, 1, '081cefabaf8b9ad65956f9126a2e6eb4'),  -- 631xp101
    (7, 33, 1, 'xp', 25, 1, '6dcaf0d53637c957e3b932c150ef61f2'),  -- 733xp251
    (8, 33, 2, 'xp', 50, 1, '9df69752c702d4ced2e57abe45bab927'),  -- 833xp502
    (9, 41, 1, 'xp', 10, 1, '9bec06d712a41a8a24b62f077b597e8e'),  -- 941xp101
    (10, 43, 1, 'xp', 25, 1, 'b31b50c2b4ea15c753815b57cad71f0b'),  -- 1043xp251
    (11, 43, 2, 'xp', 50, 1, '28503f9facd69c7359820a1226c0b17e'),  -- 1143xp502
    (12, 51, 1, 'xp', 10, 1, '4590a83febb9d185ab2d80ea16ed85c4'),  -- 1251xp101
    (13, 53, 1, 'xp', 25, 1, 'b40a1ab67910618d947e0779ace08a9c'),  -- 1353xp251
    (14, 53, 2, 'xp', 50, 1, 'e7057cc3c990f5300c95b3b6087bf9b2'),  -- 1453xp502
    (15, 61, 1, 'xp', 10, 1, 'c7b06f34315eb8fe29cb09f24ec5eb55'),  -- 1561xp101
    (16, 63, 1, 'xp', 25, 1, '9498cad5d7e4e034289dfb81781101df'),  -- 1663xp251
    (17, 63, 2, 'xp', 50, 1, '420e50f69e9e6c40f8e66060daae71cc'),  -- 1763xp502
    (18, 71, 1, 'xp', 10, 1, '8e6c03a6ecb642d9689b31b23ff96f8a'),  -- 1871xp101
    (19, 73, 1, 'xp', 25, 1, 'd415626d04b132b90e800ce6dd326113'),  -- 1973xp251
    (20, 73, 2, 'xp', 50, 1, 'b6608ed8671221152b4e85877522f8b2'),  -- 2073xp502
    (21, 101, 1, 'xp', 5, 1, '07e4512c621edc10a931a5b5d5104db1'),  -- 21101xp51
    (22, 111, 1, 'xp', 5, 1, '98e2f1f26c0df135b70473d850bde322'),  -- 22111xp51
    (23, 121, 1, 'steel', 20, 1, '19ab6b5e3d1463c29be8797c666a2e9c'),  -- 23121steel201
    (24, 131, 1, 'xp', 10, 1, 'de484dfff03f14f46cec267ac1e56e53');  -- 24131xp101

-- levels: XP levels 1 to 10 (User.initializeUserLevels needs the user's level and the next one).
-- md5_hash = md5("" + id + level + resource.id + minQuantity + '###kiwigame')
INSERT INTO `levels` (`level_id`, `name`, `level`, `max_house_count`, `resource_id`, `min_quantity`, `level_announcer`, `md5_hash`) VALUES
    (1, 'Level 1', 1, 2, 'xp', 0, NULL, '5674519b76c457a032b9ad1f201381c3'),  -- 11xp0
    (2, 'Level 2', 2, 3, 'xp', 50, NULL, 'cef1ea4554c94f48a76db4153b500398'),  -- 22xp50
    (3, 'Level 3', 3, 4, 'xp', 150, NULL, 'f4ae698fe498c881805384ed48a017c0'),  -- 33xp150
    (4, 'Level 4', 4, 5, 'xp', 300, NULL, '0bef64a19b136a851d2f6f426a30fed1'),  -- 44xp300
    (5, 'Level 5', 5, 6, 'xp', 500, NULL, 'd89d4950d2ba087935e9e21eafbffb5f'),  -- 55xp500
    (6, 'Level 6', 6, 7, 'xp', 800, NULL, '40a078bea3219998a42b052f183f3b05'),  -- 66xp800
    (7, 'Level 7', 7, 8, 'xp', 1200, NULL, '1e1f0862f00e001553fee104f56b5ae7'),  -- 77xp1200
    (8, 'Level 8', 8, 9, 'xp', 1700, NULL, 'd270c830ee4884d80e8f8585165154a8'),  -- 88xp1700
    (9, 'Level 9', 9, 10, 'xp', 2300, NULL, 'deeae8b8fbd76261cf511f851ecdf1c4'),  -- 99xp2300
    (10, 'Level 10', 10, 11, 'xp', 3000, NULL, 'd1c3a958edb83206e6c007f3402b6285');  -- 1010xp3000

-- level_rewards: 5 gold per level up (rewardType 0 = GenericReward.RewardType.RESOURCE).
-- md5_hash = md5("" + id + level.id + rewardid + rewardType + quantity + '###kiwigame')
INSERT INTO `level_rewards` (`level_reward_id`, `level_id`, `rewardid`, `rewardType`, `quantity`, `md5_hash`) VALUES
    (1, 2, 'gold', 0, 5, '9a6166c088a1339629de0ec288eaa713'),  -- 12gold05
    (2, 3, 'gold', 0, 5, 'b31883e9c9e0870f09cc8adb220a74a2'),  -- 23gold05
    (3, 4, 'gold', 0, 5, '8743e67911a30ba3e022d34dd69bdd7e'),  -- 34gold05
    (4, 5, 'gold', 0, 5, 'd4cadbaf34abdb4f1ee752d4d7c15fb6'),  -- 45gold05
    (5, 6, 'gold', 0, 5, '69cdd55698fc273bcb0a0419c07e7578'),  -- 56gold05
    (6, 7, 'gold', 0, 5, '040378a7f1f12cddbc1569597cad50d5'),  -- 67gold05
    (7, 8, 'gold', 0, 5, 'fe84ccaa39a01ae7e6942890f1c87573'),  -- 78gold05
    (8, 9, 'gold', 0, 5, '969899696738ed4696c59f27c5ff84a3'),  -- 89gold05
    (9, 10, 'gold', 0, 5, 'bd528efecee58471428ab2447ae026aa');  -- 910gold05

-- plans: the market's resource packs, named exclusive_<resource> (Resource.getPlanName). A money
-- plan is bought in the app store under its product id; resource_gold plans are paid in gold.
-- Plan 9 is on sale (its item's salePercentage off) between start_sale_time and expiry_sale_time
-- (2030: the HUD's sale TimerLabel counts days * 86400 in an int, under 24,855 days);
-- plan 25 is a bundle pack (its items go to the inbox, bought once, BUNDLE_PACK_PLAN_ID's default);
-- plan 30 sells the scratch-off popup's tickets (itemType ticket).
-- md5_hash = md5(id + name + currency + cost (int when whole) + product id + startSaleTime +
-- expirySaleTime + startDate + endDate + '###kiwigame')
INSERT INTO `plans` (`plan_id`, `name`, `description`, `currency`, `cost`, `product_identification_number`, `itemType`, `start_sale_time`, `expiry_sale_time`, `expiry_sale_duration`, `discount_cost`, `version`, `is_for_payer`, `min_level`, `start_date`, `end_date`, `display_order`, `md5_hash`) VALUES
    (1, 'exclusive_gold', 'Pile of Gold', 'money', 4.99, 'gold_pack_1', 'resource', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 1, 'a463058ccd4e3dc634886989ac0495f2'),  -- 1exclusive_goldmoney4.99gold_pack_1nullnullnullnull
    (2, 'exclusive_steel', 'Half a depot of steel', 'resource_gold', 0, NULL, 'resource', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 2, 'e64aa1a6eefd875311eb278d994b7cc1'),  -- 2exclusive_steelresource_gold0nullnullnullnullnull
    (3, 'exclusive_protection', 'Protection shield', 'resource_gold', 10, NULL, 'asset', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 3, 'cae638196c19cd66bfeea701d965dc04'),  -- 3exclusive_protectionresource_gold10nullnullnullnullnull
    (8, 'exclusive_fuel', 'Half a depot of fuel', 'resource_gold', 0, NULL, 'resource', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 3, '9ea998e38745f01fc15b53576231528e'),  -- 8exclusive_fuelresource_gold0nullnullnullnullnull
    (9, 'exclusive_fuel', 'A full depot of fuel', 'resource_gold', 0, NULL, 'resource', 1704067200, 1893456000, 0, 0, 1, 0, 1, NULL, NULL, 4, '48cb5cf933e74525b6d21fbc68951890'),  -- 9exclusive_fuelresource_gold0null17040672001893456000nullnull
    (25, 'bundle_pack', 'Supplies and crystals', 'resource_gold', 20, NULL, 'bundle', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 5, '4aa69229b0021d1d5c523b44e6349938'),  -- 25bundle_packresource_gold20nullnullnullnullnull
    (30, 'multiple_ticket', 'A scratch-off ticket', 'resource_gold', 5, NULL, 'ticket', NULL, NULL, 0, 0, 1, 0, 1, NULL, NULL, 6, '0492c18e89f4a7a14965a3f2b3227f25');  -- 30multiple_ticketresource_gold5nullnullnullnullnull

-- plan_items: a resource item's quantity; for steel and fuel it is a percentage of the depot.
-- md5_hash = md5("" + id + plan.id + itemId + quantity + salePercentage + '###kiwigame')
INSERT INTO `plan_items` (`plan_item_id`, `plan_id`, `item_id`, `item_type`, `quantity`, `salePercentage`, `version`, `md5_hash`) VALUES
    (1, 1, 'gold', 'resource', 500, 0, 1, '4276b156b094a63fc76919c180aced5d'),  -- 11gold5000
    (2, 2, 'steel', 'resource', 50, 0, 1, '8cc9874225c11e01eb9e9ddd8c413549'),  -- 22steel500
    (3, 3, 'protection', 'asset', 2, 0, 1, 'af479ae65ad07cd3b2eab7408645688b'),  -- 33protection20
    (8, 8, 'fuel', 'resource', 50, 0, 1, '3422db683012ff7555041f544b67994b'),  -- 88fuel500
    (9, 9, 'fuel', 'resource', 100, 20, 1, '0085f9dd90a7afcfca709911d6db682b'),  -- 99fuel10020
    (25, 25, 'supply', 'resource', 100, 0, 1, '2f017de8dea0dfabc8d6a8e3154555e3'),  -- 2525supply1000
    (26, 25, 'crystal', 'resource', 10, 0, 1, '17d4daf32fb3dcb8b1436f8d9ea264b4'),  -- 2625crystal100
    (30, 30, 'ticket', 'ticket', 1, 0, 1, 'aa1314535f4571a4dc4d372ff43e1bc2');  -- 3030ticket10

-- game_params: keyed by GameParam names lower-cased or by the literal keys AssetHelper looks up;
-- the keys the code reads without a default, plus starting limits and the update check.
-- md5_hash = md5(id + value + unit + '###kiwigame')
INSERT INTO `game_params` (`game_param_id`, `unit`, `value`, `version`, `md5_hash`) VALUES
    ('win_percentage', NULL, '0.5', 1, '3f5aff86aee7eabf2adf96b82a80500a'),  -- win_percentage0.5null
    ('bonus_multiplier', NULL, '0', 1, '75a6151f561119a9ac63012b6c60c62b'),  -- bonus_multiplier0null
    ('percentage_attack_fuel_cost', NULL, '0.05', 1, 'b24274623e2cde8130adbed69382074b'),  -- percentage_attack_fuel_cost0.05null
    ('percentage_attack_steel_cost', NULL, '0.05', 1, 'fbdb949bc5a36cec59e9a73c2c028e01'),  -- percentage_attack_steel_cost0.05null
    ('percentage_cancel_upgrade_cost', NULL, '0.5', 1, '974061f36a8eafc5a6318a17ce9b9656'),  -- percentage_cancel_upgrade_cost0.5null
    ('wall_showdamage_prob', NULL, '0.5', 1, '6bb494c086772b377c66411a983c08b7'),  -- wall_showdamage_prob0.5null
    ('minimum_gold_cost_for_resource_conversion', NULL, '1', 1, '7d741ebd821ff8fc7170cea3cc205da5'),  -- minimum_gold_cost_for_resource_conversion1null
    ('request_units_timeout', NULL, '3600', 1, 'ef7d76c035551008303d090f95cdb2b6'),  -- request_units_timeout3600null
    ('chat_cooldown_timer', NULL, '5', 1, '275f402c5d4154665067b428766f8cb8'),  -- chat_cooldown_timer5null
    ('boss_raid_war_time', NULL, '604800', 1, '9e2a40a22eb63e14f255e8196235b5a1'),  -- boss_raid_war_time604800null
    ('le_free_mission', NULL, '1', 1, '1414aee2825c5ac81e1226a90e38b255'),  -- le_free_mission1null
    ('min_le_user_level', NULL, '5', 1, '9427344989f24e3053bec7b9ffab4fab'),  -- min_le_user_level5null
    ('le_challenge_tile', NULL, 'lechallengetile.png', 1, '9e54e88f119a4fad44221accf922fb1d'),  -- le_challenge_tilelechallengetile.pngnull
    ('fraction_resources', NULL, '0.5', 1, '3329960c4472760a1c0bd7b3da9fa0e3'),  -- fraction_resources0.5null
    ('fraction_loot_generators', NULL, '0.5', 1, 'bc382e298e1aec6c60652bcf5c75ae2b'),  -- fraction_loot_generators0.5null
    ('game_update_force_min_version', NULL, '1.0', 1, '72dc5af617fb1b5fc8ed9174d1c54eec'),  -- game_update_force_min_version1.0null
    ('game_update_optional_min_version', NULL, '1.0', 1, '284351b874cbad514ab7470775498fa2'),  -- game_update_optional_min_version1.0null
    ('google_game_update_force_min_version', NULL, '1.0', 1, '75b3a5df13efada96583ba3a4e61195a'),  -- google_game_update_force_min_version1.0null
    ('google_game_update_optional_min_version', NULL, '1.0', 1, '52cf8d724bae72aced7b5bdb6fc1223a'),  -- google_game_update_optional_min_version1.0null
    ('initial_steel_max_limit', NULL, '1000', 1, '2472f4a26dc0b32957d7bf9c4ae1890c'),  -- initial_steel_max_limit1000null
    ('initial_fuel_max_limit', NULL, '1000', 1, 'ca91d533563cbcbb279ae4459373b686'),  -- initial_fuel_max_limit1000null
    ('initial_supply_max_limit', NULL, '20', 1, '728c8ba56fee38d82dca24c89e959295'),  -- initial_supply_max_limit20null
    ('sell_percentage', NULL, '50', 1, 'e985108fed5148286f01f8713733c49a'),  -- sell_percentage50null
    ('min_level_for_pvp', NULL, '2', 1, '4a7cc9a0398e8937a6eff468db361a33'),  -- min_level_for_pvp2null
    ('gold_speed_up_cost_conversion_map', NULL, '60:1,3600:40,86400:600', 1, 'b4c7ee5f97c49dceea3cc6b4d86d866d'),  -- gold_speed_up_cost_conversion_map60:1,3600:40,86400:600null
    ('gold_to_resource_scaling_constant', NULL, '1.0', 1, '4317b74285fead93af911157aa2da21f'),  -- gold_to_resource_scaling_constant1.0null
    ('debris_max_count', NULL, '5', 1, '37b9fee114759059e57543ca63e35362');  -- debris_max_count5null

-- auto_generation_probabilities: the weight of each auto debris (AutoDebrisActor).
INSERT INTO `auto_generation_probabilities` (`auto_generation_probability_id`, `asset_id`, `probability`) VALUES
    (1, 'scrap', 100);

-- The boss raid in play (BossDetail.getCurrentBoss reads boss_raid_current_map) and its last level.
INSERT INTO `game_params` (`game_param_id`, `unit`, `value`, `version`, `md5_hash`) VALUES
    ('boss_raid_current_map', NULL, 'iron_golem', 1, 'a13b2f215da7b8d9a7af3babe1f61a10'),  -- boss_raid_current_mapiron_golemnull
    ('boss_raid_max_level', NULL, '3', 1, '9b4fd95aa490dc9f63b523ca52cea8dd');  -- boss_raid_max_level3null

-- The alliance war map in play (AllianceWarMap.getCurrentMap reads aw_current_map).
INSERT INTO `game_params` (`game_param_id`, `unit`, `value`, `version`, `md5_hash`) VALUES
    ('aw_current_map', NULL, 'frontline', 1, '18fea9bc3aeda71f0eab8fd287b970da');  -- aw_current_mapfrontlinenull

-- projects: an alliance's research, its members donating steel; each level reached (quantity_groups)
-- raises infantry's level; the donation buttons give percentage_groups percent of the steel limit.
-- md5_hash = md5(id + type + target + resource + percentageGroups + quantityGroups + minLevel + startDate
--                + endDate + '###kiwigame')
INSERT INTO `projects` (`project_id`, `type`, `rules`, `resource`, `name`, `description`, `target`, `duration`, `unlock_cost`, `start_date`, `end_date`, `min_level`, `quantity_groups`, `percentage_groups`, `md5_hash`) VALUES
    ('infantry_drill', 'asset', 'The leader starts the drill; every member may donate steel until it ends.', 'steel', 'Infantry Drill', 'Train the alliance''s infantry to the next level.', 'infantry', 604800, 0, 1700000000, NULL, 1, '1000,3000', '10,50,100', 'b752009566821e23f4ae4cb3a7b7bcc1');  -- infantry_drillassetinfantrysteel10,50,1001000,300011700000000null

-- alliance_war_maps: one war a week (declare 3 days, matchmaking an hour, war, a day of rewards) until 2030,
-- as CurrentWarLeaderBoardPopUp casts the map's dates to int.
-- md5_hash = md5(id + startDate + endDate + declareDuration + matchmakingDuration + warDuration +
--                rewardDuration + '###kiwigame')
INSERT INTO `alliance_war_maps` (`alliance_war_map_id`, `name`, `startDate`, `endDate`, `description`, `declareDuration`, `matchmakingDuration`, `warDuration`, `rewardDuration`, `xCoordinate`, `yCoordinate`, `rules`, `md5_hash`) VALUES
    ('frontline', 'Frontline', 1700000000, 1893456000, 'Alliances that declare are matched and fight for victory points.', 259200, 3600, 255600, 86400, 400, 180, 'Declare during the declaration days; the war starts after matchmaking.', '034748240bd017882066eef057559d0f');  -- frontline17000000001893456000259200360025560086400

-- boss_details: the boss, from player level 5, its raid running until 2100; mapid is its town's
-- (enemy) user id.
-- md5_hash = md5(id + mapid + minLevel + startTime + endTime + '###kiwigame')
INSERT INTO `boss_details` (`boss_detail_id`, `name`, `description`, `min_level`, `start_time`, `end_time`, `mapid`, `rules`, `md5_hash`) VALUES
    ('iron_golem', 'Iron Golem', 'A walking fortress rolls on your base.', 5, 1700000000, 4102444800, '900001', 'Each win raises the boss level; damage adds up for the leaderboard.', '1d667066958af57cbf0c5a3001aa3eec');  -- iron_golem900001517000000004102444800

-- boss_levels: reward is rewardType:rewardId:quantity, joined by ","; unitMap and powerupMap are
-- name:level:weight, joined by "," (unitCount units come each wave); an empty powerupMap drops none.
-- Each wave's shockwave deals shockwaveDpb to every attacking unit, less than an infantry's health.
-- md5_hash = md5(id + bossDetail id + level + shockwaveDpb + attackDuration + unitRegenerationDuration
--                + unitMap + unitCount + powerupMap + powerupProbability + reward + '###kiwigame')
INSERT INTO `boss_levels` (`boss_level_id`, `bossDetail_id`, `level`, `shockwaveDpb`, `attackDuration`, `unitRegenerationDuration`, `unitMap`, `unitCount`, `powerupMap`, `powerupProbability`, `reward`, `md5_hash`) VALUES
    (1, 'iron_golem', 1, 10, 180, 30, 'infantry:1:1', 4, '', 0, 'resource:gold:10', '4c38faf2c36181704a7a22ba4074bfbd'),  -- 1iron_golem11018030infantry:1:140resource:gold:10
    (2, 'iron_golem', 2, 15, 180, 25, 'infantry:1:1', 6, '', 0, 'resource:gold:20', '59306fad16f041e2554812b2307c03fc'),  -- 2iron_golem21518025infantry:1:160resource:gold:20
    (3, 'iron_golem', 3, 20, 150, 20, 'infantry:1:1', 8, '', 0, 'resource:gold:40', 'a643003240159aa0a6bbb3ede46b4585');  -- 3iron_golem32015020infantry:1:180resource:gold:40

-- missions: the campaign (no start or end date); each enemy town is the layout file
-- factions/layouts/faction_mission_<id> in the assets. unlock_cost is resource:count joined by ",".
-- md5_hash = md5(id + resourceFuel + resourceSteel + resourceCrystal + startDate + endDate + '###kiwigame')
INSERT INTO `missions` (`mission_id`, `name`, `description`, `destruction`, `assets`, `health`, `resource_fuel`, `resource_steel`, `resource_crystal`, `first_time_bonus`, `asset_reward`, `start_date`, `end_date`, `unlock_cost`, `missionuserid`, `md5_hash`) VALUES
    (1, 'Border Outpost', 'Raiders hold the border. Destroy their Command Center.', 50, 'commandcenter', '', 300, 200, 0, 25, NULL, NULL, NULL, 'gold:0', NULL, 'ce4b94aab23272b424413bec0cf919bd'),  -- 1300200000nullnull
    (2, 'Fuel Depot', 'Take the fuel depot and wreck the base around it.', 75, 'fuelwarehouse', 'buildings:100,units:100', 500, 400, 0, 25, NULL, NULL, NULL, 'gold:0', NULL, '0cf5d6ae48465ed7801f81997caa77e5');  -- 2500400000nullnull

-- The alliance tournament: its type (User.getTournament's tournamentTypeId; its title and description
-- are the popup's rules), the leagues an alliance's medals place it in (the smallest max_medal_count
-- that holds them), and the rewards of the first three alliances of each league (TournamentPopUp).
-- The game server runs tournament 1 of this type; its members' attacks score the medals they win.
INSERT INTO `tournament_types` (`tournament_type_id`, `title`, `description`, `mode`, `update_enemy`, `user_parameters`, `enemy_parameters`) VALUES
    ('periodic_medals', 'Medal Tournament', 'Each week alliances compete: every medal a member wins in an attack counts for the alliance.', 'periodic', NULL, NULL, NULL);

INSERT INTO `leagues` (`league_id`, `name`, `max_medal_count`) VALUES
    (1, 'Bronze', 1000),
    (2, 'Silver', 5000),
    (3, 'Gold', 1000000);

INSERT INTO `tournament_rewards` (`tournament_reward_id`, `tournamentid`, `alliance_position`, `reward_type`, `rewardid`, `reward_count`, `league_id`) VALUES
    (1, 1, 1, 'resource', 'gold', 50, 1),
    (2, 1, 2, 'resource', 'gold', 30, 1),
    (3, 1, 3, 'resource', 'gold', 10, 1),
    (4, 1, 1, 'resource', 'gold', 100, 2),
    (5, 1, 2, 'resource', 'gold', 60, 2),
    (6, 1, 3, 'resource', 'gold', 20, 2),
    (7, 1, 1, 'resource', 'gold', 200, 3),
    (8, 1, 2, 'resource', 'gold', 120, 3),
    (9, 1, 3, 'resource', 'gold', 40, 3);

-- daily_bonus_items: one reward a day for 7 days. getMD5HashString starts with int + int, so
-- Java adds id + day + minLevel + maxLevel as numbers before joining the text.
-- md5_hash = md5(id + day + minLevel + maxLevel + rewardType + rewardid + quantity + '###kiwigame')
INSERT INTO `daily_bonus_items` (`daily_bonus_item_id`, `day`, `minLevel`, `maxLevel`, `rewardType`, `rewardid`, `quantity`, `md5_hash`) VALUES
    (1, 1, 1, 100, 'resource', 'gold', 5, '7a306c12a462f27482da9afaaa9137bc'),  -- 103resourcegold5
    (2, 2, 1, 100, 'resource', 'steel', 250, '29877be8e04163d71086fa4aebbc8a32'),  -- 105resourcesteel250
    (3, 3, 1, 100, 'resource', 'fuel', 250, 'bbac41f6b48d00f86dd7905bb8a42613'),  -- 107resourcefuel250
    (4, 4, 1, 100, 'resource', 'gold', 10, '43666a76808f057fcf6586efc4086e25'),  -- 109resourcegold10
    (5, 5, 1, 100, 'resource', 'steel', 500, 'fb6609d676a62147fd04129238e8a763'),  -- 111resourcesteel500
    (6, 6, 1, 100, 'resource', 'fuel', 500, 'e48003f6a974ad131bfa8bd49714dfd3'),  -- 113resourcefuel500
    (7, 7, 1, 100, 'resource', 'gold', 20, '36bcf18230d50fcab8bfa71402fe2750');  -- 115resourcegold20

-- quests: the first two missions (quest ids are mission_<n>: UserQuest.populateQuest reads n).
-- An announcer is name:orientation (Quest.Orientaition), its image characters/<name>.png.
INSERT INTO `quests` (`quest_id`, `name`, `visible`, `priority`, `description`, `finished_description`, `quest_complete_text`, `subtitle`, `quest_announcer`, `quest_outro_announcer`) VALUES
    ('mission_1', 'Recruits', 1, 1, 'Every army needs a place to train. Build a Barracks.', 'Your Barracks is ready to train infantry.', 'Barracks built!', 'Build a Barracks', 'general:left', 'general:left'),
    ('mission_2', 'Rising Commander', 1, 2, 'Grow your base and reach level 2.', 'You reached level 2.', 'Level 2 reached!', 'Reach level 2', 'general:left', 'general:left');

-- quest_dependencies: a NULL dependson_quest_id marks a first quest (AssetHelper.getFirstQuests).
INSERT INTO `quest_dependencies` (`id`, `quest_id`, `dependson_quest_id`, `version`) VALUES
    (1, 'mission_1', NULL, 1),
    (2, 'mission_2', 'mission_1', 1);

-- quest_tasks: activity_task_type is an ActivityTaskType name lower-cased; activity_task_index is
-- the id in that type's task table. A level_up task's required quantity is the level to reach.
-- The first mission's task is the tutorial's first guided step.
INSERT INTO `quest_tasks` (`quest_task_id`, `quest_id`, `activity_task_type`, `activity_task_index`, `required_quantity`, `front_description`, `back_description`, `icon_image`, `skip_cost`, `display_order`, `extra_info`, `link_to_market`, `version`) VALUES
    ('mission_1_1', 'mission_1', 'guided', 1, 1, 'Build a Barracks', 'Buy a Barracks in the market.', NULL, 5, 1, '', 1, 1),
    ('mission_2_1', 'mission_2', 'level_up', 1, 2, 'Reach level 2', 'Build and upgrade to earn XP.', NULL, 10, 1, '', 0, 1);

-- asset_state_tasks: count_all 0 counts every barracks in its last state.
INSERT INTO `asset_state_tasks` (`asset_state_task_id`, `asset_state_id`, `count_all`) VALUES
    (1, 72, 0);

INSERT INTO `level_up_tasks` (`level_up_task_id`, `resource_id`, `version`) VALUES
    (1, 'xp', 1);

-- guided_tasks: a tutorial step over another task (activity_task_type/index as in quest_tasks); a
-- quest task of type 'guided' names it. The description's pages are split on '//'.
INSERT INTO `guided_tasks` (`guided_task_id`, `description`, `activity_task_type`, `activity_task_index`, `is_directed`, `is_forced`, `is_focused`, `narrator_name`) VALUES
    (1, 'Commander, every army needs a place to train.//Tap the market and place a Barracks.', 'asset_state', 1, 1, 1, 1, 'averyneutral');

-- quest_rewards: rewardType 0 = resource, 1 = asset (GenericReward.RewardType).
-- md5_hash = md5(id + quest.id + rewardid + rewardType + quantity + '###kiwigame')
INSERT INTO `quest_rewards` (`quest_reward_id`, `quest_id`, `rewardid`, `rewardType`, `quantity`, `md5_hash`) VALUES
    (1, 'mission_1', 'xp', 0, 40, 'b922436fb00ee30ac82e91cfdf278876'),  -- 1mission_1xp040
    (2, 'mission_1', 'gold', 0, 5, 'aebe35ebd610c0cf6cdff6dabe201ff1'),  -- 2mission_1gold05
    (3, 'mission_2', 'steel', 0, 500, '90e9b185e6cdf03b56ef5dd418291d5d'),  -- 3mission_2steel0500
    (4, 'mission_2', 'infantry', 1, 3, 'c7e4469ed9118b8844b26d300641d227');  -- 4mission_2infantry13

-- game_reminder_notifications (notifications.GameReminderNotification): the id must be a number;
-- notification_delay is in minutes.
INSERT INTO `game_reminder_notifications` (`game_reminder_notification_id`, `notification_delay`, `notification_string`, `version`) VALUES
    ('1', 240, 'Your base needs you, Commander!', 1);

-- game_tips: type is a GameTip.GameTipType name.
INSERT INTO `game_tips` (`game_tip_id`, `type`, `description`) VALUES
    (1, 'BASE', 'Upgrade your warehouses to store more steel and fuel.'),
    (2, 'ENEMY', 'Destroy the Command Center to win the battle.');

COMMIT;
