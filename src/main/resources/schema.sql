-- The LCPerms table, one row a player; its name is sql.table in config.yml.
-- A `date` of 0000-00-00 00:00:00 means a group that never ends.
CREATE TABLE IF NOT EXISTS `lcperms` (
  `uid` VARCHAR(36) NOT NULL PRIMARY KEY,
  `group` VARCHAR(64) NOT NULL,
  `date` DATETIME NOT NULL
);
