-- Schema of the backend replacement's database (H2, in memory). Column names are the keys the
-- app reads and sends, so rows go out as JSON as they stand.

create table language (intid int primary key, language varchar(50), lang_code varchar(10), status varchar(20));
create table country (intcountryid int primary key, txtname varchar(100));
create table state (stateId int primary key, countryId int, name varchar(100));
create table origin (intcountryid int primary key, txtname varchar(100));
create table category (categoryId int primary key, categoryName varchar(100));
create table pricerange (pricerangeId int primary key, priceRange varchar(100));
create table accounttype (accounttypeId int primary key, accountType varchar(50));
create table settings (id int auto_increment primary key, fieldname varchar(50), value varchar(200));
create table banner (bannerId int auto_increment primary key, image varchar(200), bannerURL varchar(500), status varchar(20));
create table cms (pageName varchar(100), languageId varchar(10), content clob);
create table place (placeId int auto_increment primary key, street_number varchar(50), route varchar(100),
  sublocality varchar(100), locality varchar(100), admin_area varchar(100), country varchar(100),
  postal_code varchar(20), lat double, lng double);

create table user (
  userId int auto_increment primary key,
  name varchar(200) default '', phone varchar(50) default '', email varchar(200) default '',
  password varchar(100) default '', photo varchar(200) default '', address varchar(500) default '',
  status varchar(20) default 'Inactive', languageId varchar(10) default '1',
  accountType varchar(10) default '2', accountTypeVisible varchar(2) default '2',
  skypeId varchar(100) default '', skypeVisible varchar(2) default '2',
  lineId varchar(100) default '', lineVisible varchar(2) default '2',
  emailVisible varchar(2) default '2', emailPaypal varchar(200) default '', paypalVisible varchar(2) default '2',
  verificationCode varchar(20) default '', countryId varchar(10) default '', stateId varchar(10) default '0',
  country varchar(100) default '', state varchar(100) default '', postalcode varchar(20) default '',
  addressVisible varchar(2) default '2', phoneVisible varchar(2) default '2',
  itemlimit varchar(10) default '30', userType varchar(10) default 'Free',
  latitude varchar(30) default '', longitude varchar(30) default '',
  userFacebookId varchar(100) default '', userFacebookAccessToken varchar(500) default '');

-- statusId: 1 private, 2 public
create table item (
  itemId int auto_increment primary key, userId int,
  itemTitle varchar(200) default '', languageId varchar(10) default '1',
  pricerangeId varchar(10) default '', originId varchar(10) default '', categoryId varchar(10) default '',
  statusId varchar(2) default '1', memo varchar(4000) default '', countryId varchar(10) default '',
  stateId varchar(10) default '0', state varchar(100) default '', country varchar(100) default '',
  postalcode varchar(20) default '', address varchar(500) default '',
  dateAdded timestamp default current_timestamp, latitude varchar(30) default '', longitude varchar(30) default '');
create table itemimage (imageId int auto_increment primary key, itemId int, img varchar(200));
create table upload (folder varchar(20), fileName varchar(200), data blob, primary key (folder, fileName));

create table favourite (favId int auto_increment primary key, userId int, itemId int,
  dateAdded timestamp default current_timestamp, expires timestamp);
-- status: Pending, Accept, Reject
create table itemrequest (requestId int auto_increment primary key, userId int, fromUserId int, itemId int,
  period varchar(2), status varchar(10) default 'Pending', dateAdded timestamp default current_timestamp);
create table contact (userId int, contactId int, primary key (userId, contactId));
