-- gyt tables; ids are 32-character strings, times int seconds
CREATE TABLE IF NOT EXISTS user (
  user_id VARCHAR(32) PRIMARY KEY,
  account VARCHAR(64) NOT NULL UNIQUE,
  password CHAR(32) NOT NULL,
  name VARCHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_token (
  token VARCHAR(32) PRIMARY KEY,
  user_id VARCHAR(32) NOT NULL,
  expire_time INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS member (
  member_id VARCHAR(32) PRIMARY KEY,
  name VARCHAR(128),
  contact VARCHAR(64),
  tel VARCHAR(32),
  status INT NOT NULL DEFAULT 0,
  email VARCHAR(128),
  org_name VARCHAR(128),
  reg_no VARCHAR(64),
  org_no VARCHAR(64),
  corporate VARCHAR(64),
  domain VARCHAR(128),
  business VARCHAR(255),
  unit_code VARCHAR(64),
  addr VARCHAR(255),
  since_time INT NOT NULL DEFAULT 0,
  reg_time INT NOT NULL DEFAULT 0,
  account VARCHAR(64),
  pic_path VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS member_ext (
  member_ext_id VARCHAR(32) PRIMARY KEY,
  org_desc TEXT,
  app_desc TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS member_app (
  member_id VARCHAR(32) PRIMARY KEY,
  code VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS topic (
  topic_id VARCHAR(32) PRIMARY KEY,
  add_time INT NOT NULL DEFAULT 0,
  title VARCHAR(255),
  tpic VARCHAR(255),
  user_id VARCHAR(32),
  status INT NOT NULL DEFAULT 0,
  publisher VARCHAR(64),
  type INT NOT NULL DEFAULT 0,
  summary VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS topic_detail (
  topic_id VARCHAR(32) PRIMARY KEY,
  content MEDIUMTEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wx_reply (
  keyword VARCHAR(64) PRIMARY KEY,
  answer VARCHAR(1024) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS wx_msg (
  msg_id VARCHAR(64),
  to_user VARCHAR(64),
  from_user VARCHAR(64),
  create_time INT NOT NULL DEFAULT 0,
  content TEXT,
  answer VARCHAR(1024)
) DEFAULT CHARSET=utf8mb4;
