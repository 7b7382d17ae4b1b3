// Parse backend for the app: the real parse-server on PostgreSQL + PostGIS (see shared/PARSE-SERVER.md).
// Started by server/run.sh; listens on http://127.0.0.1:1337/parse.
process.env.PARSE_SERVER_LOGS_FOLDER ||= 'null'; // else ./logs is created at require time
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');

const URL = 'http://127.0.0.1:1337/parse';
const config = {
  appId: 'canthogo',
  masterKey: 'canthogo-master',
  databaseURI: 'postgres://canthogo:canthogo@127.0.0.1:5432/canthogo',
  serverURL: URL,
  publicServerURL: URL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  auth: { facebook: { module: path.join(__dirname, '..', 'stubs', 'facebook-auth.js') } },
  allowClientClassCreation: true, // 9.x default false: first client save of a new class fails (119)
  enforcePrivateUsers: false,     // 9.x default true: include("user") would hide other users
  logLevel: 'warn',
  // parse-server keeps no analytics itself: each app open is recorded as an AppOpened object.
  analyticsAdapter: {
    appOpened: async () => { await new Parse.Object('AppOpened').save(null, { useMasterKey: true }); return {}; },
    trackEvent: async () => ({}),
  },
};

(async () => {
  const api = new ParseServer(config);
  await api.start();
  express().use('/parse', api.app).listen(1337, '127.0.0.1', () => {
    console.log('parse-server listening on ' + URL);
  });
})().catch((e) => { console.error(e); process.exit(1); });
