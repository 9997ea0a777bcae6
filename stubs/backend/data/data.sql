-- Sample data of the backend replacement. Passwords follow the app's rule (8-20 characters,
-- a capital letter and a digit or symbol).

insert into language values (1, 'English', 'en', 'Active'), (2, 'Japanese', 'jp', 'Active'),
  (3, 'Chinese (Traditional)', 'ct', 'Active'), (4, 'Chinese (Simplified)', 'cs', 'Active'), (5, 'Korean', 'ko', 'Inactive');
insert into country values (1, 'Japan'), (2, 'United States'), (3, 'United Kingdom'), (4, 'Taiwan'), (5, 'China'), (6, 'France');
insert into state values (1, 1, 'Tokyo'), (2, 1, 'Osaka'), (3, 2, 'California'), (4, 2, 'New York'), (5, 3, 'England');
insert into origin values (1, 'Japan'), (2, 'United States'), (3, 'Europe'), (4, 'Asia'), (5, 'Handmade');
insert into category values (1, 'Antiques'), (2, 'Books'), (3, 'Clothing'), (4, 'Electronics'), (5, 'Furniture'), (6, 'Toys');
insert into pricerange values (1, 'Under 10 USD'), (2, '10 - 50 USD'), (3, '50 - 200 USD'), (4, '200 - 1000 USD'), (5, 'Over 1000 USD');
insert into accounttype values (1, 'Trader'), (2, 'Private');
insert into settings (fieldname, value) values ('serverad', 'Yes'), ('smsOnForgotPass', 'Yes'), ('itemlimit', '30');
insert into banner (image, bannerURL, status) values ('banner1.png', 'https://showcase.example/', 'Active'),
  ('banner0.png', 'https://showcase.example/old', 'Inactive');
insert into cms values ('terms_and_condition', '1', '<html><body><h3>Terms and conditions</h3><p>You keep the rights to the photos and texts you post. Post only items you own, describe them truthfully, and contact other users only about their items. Private items are seen by you and by the contacts you send them to; public items are seen by everyone. We may remove items that break these terms.</p></body></html>');

insert into place (street_number, route, sublocality, locality, admin_area, country, postal_code, lat, lng) values
  ('1', 'Marunouchi', 'Chiyoda', 'Tokyo', 'Tokyo', 'Japan', '100-0005', 35.6812, 139.7671),
  ('2', 'Shibuya', 'Shibuya', 'Tokyo', 'Tokyo', 'Japan', '150-0002', 35.6580, 139.7016),
  ('3', 'Namba', 'Chuo', 'Osaka', 'Osaka', 'Japan', '542-0076', 34.6659, 135.5013),
  ('100', 'Market Street', 'Financial District', 'San Francisco', 'California', 'United States', '94105', 37.7936, -122.3958),
  ('350', 'Fifth Avenue', 'Midtown', 'New York', 'New York', 'United States', '10118', 40.7484, -73.9857),
  ('10', 'Downing Street', 'Westminster', 'London', 'England', 'United Kingdom', 'SW1A 2AA', 51.5034, -0.1276),
  ('7', 'Xinyi Road', 'Xinyi', 'Taipei', 'Taipei', 'Taiwan', '110', 25.0330, 121.5654),
  ('5', 'Rue de Rivoli', 'Louvre', 'Paris', 'Ile-de-France', 'France', '75001', 48.8606, 2.3376);

insert into user (name, phone, email, password, photo, address, status, accountType, emailVisible, phoneVisible,
  skypeId, lineId, emailPaypal, countryId, country, postalcode, latitude, longitude, userType) values
  ('Alice Sample', '5550001', 'alice@example.com', 'Alice#2026', 'alice.png', '1 Marunouchi, Chiyoda, Tokyo', 'Active', '1', '2', '2',
   'alice.skype', 'alice.line', 'alice.pay@example.com', '1', 'Japan', '100-0005', '35.6812', '139.7671', 'Free'),
  ('Bob Owner', '5550002', 'bob@example.com', 'Bob#20261', 'bob.png', '100 Market Street, San Francisco', 'Active', '1', '2', '2',
   'bob.skype', '', '', '2', 'United States', '94105', '37.7936', '-122.3958', 'Paid'),
  ('Carol Private', '5550003', 'carol@example.com', 'Carol#2026', 'carol.png', '10 Downing Street, London', 'Active', '2', '1', '2',
   '', 'carol.line', '', '3', 'United Kingdom', 'SW1A 2AA', '51.5034', '-0.1276', 'Free');

insert into item (userId, itemTitle, pricerangeId, originId, categoryId, statusId, memo, countryId, country, postalcode,
  address, dateAdded, latitude, longitude) values
  (2, 'Brass ship lantern', '3', '3', '1', '2', 'An old brass lantern from a sailing ship, working.', '2', 'United States', '94105',
   '100 Market Street, San Francisco', '2026-10-01 10:00:00', '37.7936', '-122.3958'),
  (2, 'First edition atlas', '4', '2', '2', '2', 'A large atlas of 1920 in good condition.', '2', 'United States', '10118',
   '350 Fifth Avenue, New York', '2026-10-05 11:00:00', '40.7484', '-73.9857'),
  (2, 'Wooden toy train', '2', '5', '6', '2', 'Hand-carved train with four cars.', '2', 'United States', '94105',
   '100 Market Street, San Francisco', '2026-10-09 12:00:00', '37.7936', '-122.3958'),
  (2, 'Vintage radio', '3', '1', '4', '1', 'Valve radio, needs repair.', '2', 'United States', '94105',
   '100 Market Street, San Francisco', '2026-10-12 09:30:00', '37.7936', '-122.3958'),
  (3, 'Tweed jacket', '2', '3', '3', '2', 'Size M, worn twice.', '3', 'United Kingdom', 'SW1A 2AA',
   '10 Downing Street, London', '2026-11-02 15:00:00', '51.5034', '-0.1276'),
  (3, 'Oak side table', '3', '3', '5', '2', 'Solid oak, small scratch on the top.', '3', 'United Kingdom', 'SW1A 2AA',
   '10 Downing Street, London', '2026-11-20 16:00:00', '51.5034', '-0.1276'),
  (3, 'Tea set', '2', '4', '1', '2', 'Six cups and a pot, porcelain.', '1', 'Japan', '150-0002',
   '2 Shibuya, Tokyo', '2026-12-01 08:00:00', '35.6580', '139.7016');
insert into itemimage (itemId, img) values (1, 'lantern.png'), (1, 'lantern2.png'), (2, 'atlas.png'), (3, 'train.png'),
  (4, 'radio.png'), (5, 'jacket.png'), (6, 'table.png'), (7, 'teaset.png');
insert into favourite (userId, itemId) values (1, 5);
insert into contact values (1, 2);
