-- The app's bundled base data (assets/data.sqlite), the tables and columns com.tc.tt.TTData reads.
-- Rebuild: python3 -c "import sqlite3,os; p='src/main/assets/data.sqlite'; os.path.exists(p) and os.remove(p); c=sqlite3.connect(p); c.executescript(open('src/main/data/data.sql',encoding='utf-8').read()); c.close()"
-- Ids and names match the stand-in server's catalogue (stubs/server/data/guides.tsv); totalbyte is
-- the size of the server's guide package, latestVersion its version when this data was made.

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

CREATE TABLE Areas (id INTEGER PRIMARY KEY, areaname TEXT, areainitial TEXT, priority INTEGER);
INSERT INTO Areas VALUES (1, '北京', 'B', 1);
INSERT INTO Areas VALUES (2, '浙江', 'Z', 2);
INSERT INTO Areas VALUES (3, '四川', 'S', 3);

CREATE TABLE Guides (id INTEGER PRIMARY KEY, timestamp INTEGER, latestVersion INTEGER, guideupdate INTEGER,
  price REAL, unit TEXT, icon TEXT, hasaudio INTEGER, name TEXT, category TEXT, summary TEXT, detail TEXT,
  avgmark REAL, favcount INTEGER, cmtcount INTEGER, checkincount INTEGER, sharecount INTEGER, la REAL, lo REAL,
  areaid INTEGER, totalbyte INTEGER, recmdseason TEXT, recmdfestival TEXT, spendtime TEXT, parprice TEXT,
  parpricenote TEXT, opentime TEXT, opentimenote TEXT, address TEXT, alsolike TEXT, priority INTEGER,
  subway TEXT, bus TEXT, cityId INTEGER, cityName TEXT);
INSERT INTO Guides VALUES (258, 1400500000, 1400500000, 1400500000, 60, '元',
  'https://service.guideapp.example/static/album/t1.jpg', 1, '故宫博物院', '文化古迹',
  '明清两代的皇家宫殿，旧称紫禁城。', '故宫博物院建于明永乐年间，是世界上现存规模最大、保存最完整的木质结构古建筑群。',
  9.0, 1200, 350, 860, 140, 39.9163, 116.3972, 1, 38097, '春秋两季', '国庆假期游客多，建议错峰', '3-4小时',
  '旺季60元，淡季40元', '学生凭证件20元', '8:30-17:00', '周一闭馆', '北京市东城区景山前街4号', '259,', 1,
  '地铁1号线天安门东站', '1路、2路、52路天安门东站', 131, '北京');
INSERT INTO Guides VALUES (259, 1400000000, 0, 1400000000, 30, '元',
  'https://service.guideapp.example/static/album/t2.jpg', 0, '颐和园', '园林',
  '以昆明湖、万寿山为基址的皇家园林。', '颐和园是中国现存规模最大、保存最完整的皇家园林，长廊与佛香阁最为著名。',
  8.6, 640, 180, 420, 60, 39.9999, 116.2755, 1, 0, '四季皆宜', '', '半天',
  '旺季30元，联票60元', '', '6:30-18:00', '停止售票时间17:00', '北京市海淀区新建宫门路19号', '258,', 2,
  '地铁4号线北宫门站', '331路、394路颐和园站', 131, '北京');
INSERT INTO Guides VALUES (260, 1400600000, 1400600000, 1400600000, 0, '元',
  'https://service.guideapp.example/static/album/t3.jpg', 1, '西湖', '自然风光',
  '西湖十景，淡妆浓抹总相宜。', '西湖位于杭州市西部，三面环山，苏堤、白堤横贯湖面，是世界文化遗产。',
  9.2, 1500, 420, 990, 210, 30.2420, 120.1480, 2, 37984, '春季', '中秋赏月', '1天',
  '免费', '游船另行收费', '全天开放', '', '浙江省杭州市西湖区龙井路1号', '261,', 1,
  '地铁1号线龙翔桥站', '7路、27路、游1路断桥站', 179, '杭州');
INSERT INTO Guides VALUES (261, 1400000000, 0, 1400000000, 220, '元',
  'https://service.guideapp.example/static/album/t1.jpg', 0, '九寨沟', '自然风光',
  '童话世界，翠海叠瀑。', '九寨沟位于四川省阿坝州，以翠海、叠瀑、彩林、雪峰、藏情闻名。',
  9.4, 980, 260, 500, 120, 33.2600, 103.9180, 3, 0, '秋季', '', '2天',
  '旺季220元', '观光车90元', '7:00-19:00', '', '四川省阿坝州九寨沟县漳扎镇', '260,', 1,
  '', '成都茶店子客运站有直达班车', 185, '阿坝');

CREATE TABLE Albums (id INTEGER PRIMARY KEY, guideid INTEGER, imageurl TEXT, thumburl TEXT, description TEXT,
  priority INTEGER);
INSERT INTO Albums VALUES (1, 258, 'https://service.guideapp.example/static/album/a1.jpg',
  'https://service.guideapp.example/static/album/t1.jpg', '太和殿', 3);
INSERT INTO Albums VALUES (2, 258, 'https://service.guideapp.example/static/album/a2.jpg',
  'https://service.guideapp.example/static/album/t2.jpg', '角楼', 2);
INSERT INTO Albums VALUES (3, 259, 'https://service.guideapp.example/static/album/a2.jpg',
  'https://service.guideapp.example/static/album/t2.jpg', '长廊', 2);
INSERT INTO Albums VALUES (4, 260, 'https://service.guideapp.example/static/album/a3.jpg',
  'https://service.guideapp.example/static/album/t3.jpg', '断桥', 2);
INSERT INTO Albums VALUES (5, 260, 'https://service.guideapp.example/static/album/a1.jpg',
  'https://service.guideapp.example/static/album/t1.jpg', '雷峰塔', 1);
INSERT INTO Albums VALUES (6, 261, 'https://service.guideapp.example/static/album/a3.jpg',
  'https://service.guideapp.example/static/album/t3.jpg', '五花海', 1);

CREATE TABLE POIs (id INTEGER PRIMARY KEY, poiname TEXT, guideid INTEGER);
INSERT INTO POIs VALUES (25801, '午门', 258);
INSERT INTO POIs VALUES (25802, '太和殿', 258);
INSERT INTO POIs VALUES (25803, '乾清宫', 258);
INSERT INTO POIs VALUES (25804, '御花园', 258);
INSERT INTO POIs VALUES (25805, '珍宝馆', 258);
INSERT INTO POIs VALUES (25806, '神武门', 258);
INSERT INTO POIs VALUES (25901, '长廊', 259);
INSERT INTO POIs VALUES (25902, '佛香阁', 259);
INSERT INTO POIs VALUES (26001, '断桥残雪', 260);
INSERT INTO POIs VALUES (26002, '白堤', 260);
INSERT INTO POIs VALUES (26003, '苏堤春晓', 260);
INSERT INTO POIs VALUES (26004, '三潭印月', 260);
INSERT INTO POIs VALUES (26005, '雷峰塔', 260);
INSERT INTO POIs VALUES (26101, '五花海', 261);
INSERT INTO POIs VALUES (26102, '诺日朗瀑布', 261);

CREATE TABLE guidebooks (id INTEGER PRIMARY KEY, guideid INTEGER, icon TEXT, title TEXT, url TEXT,
  priority INTEGER, coverIcon TEXT, coverImage TEXT, coverPriority INTEGER);
INSERT INTO guidebooks VALUES (1, 258, 'https://service.guideapp.example/static/album/t1.jpg', '故宫半日游', '', 1,
  'https://service.guideapp.example/static/album/t1.jpg', 'https://service.guideapp.example/static/album/a1.jpg', 1);
INSERT INTO guidebooks VALUES (2, 260, 'https://service.guideapp.example/static/album/t3.jpg', '西湖十景', '', 1,
  'https://service.guideapp.example/static/album/t3.jpg', 'https://service.guideapp.example/static/album/a3.jpg', 1);
